/*
 * Builds the what's-new cards for WhatsNewActivity, each title and description passed through
 * Translator.translate.
 */
package main.common.mathlab;

import java.util.ArrayList;
import java.util.List;

import app.text.Translator;
import common.activity.WhatsNewActivity;
import common.activity.WhatsNewItem;

/**
 * What's-new screen of Geometry Solver.
 */
public class GeometryWhatNewActivity extends WhatsNewActivity
{
    @Override
    protected List<WhatsNewItem> getItems()
    {
        // A new list on each call; cards are returned in the order added, so reordering these adds
        // reorders the screen.
        List<WhatsNewItem> items = new ArrayList<WhatsNewItem>();
        // Each description is passed to WhatsNewItem as its HTML text, so markup characters in a
        // translated string would be read as HTML.
        items.add(new WhatsNewItem(Translator.translate("Figury płaskie i bryły"),
                Translator.translate("Kwadrat, prostokąt, romb, równoległobok, trójkąty, trapezy, koło, pierścień, elipsa, wielokąty foremne i deltoid oraz kula, walec, stożek, stożek ścięty, beczka, graniastosłupy i ostrosłupy.")));
        items.add(new WhatsNewItem(Translator.translate("Rozwiązanie krok po kroku"),
                Translator.translate("Po podaniu danych zobaczysz wzory, obliczenia i wyniki dla każdej wielkości figury.")));
        items.add(new WhatsNewItem(Translator.translate("Twierdzenia i trygonometria"),
                Translator.translate("Twierdzenie Pitagorasa, twierdzenie Talesa i funkcje trygonometryczne w trójkącie prostokątnym.")));
        items.add(new WhatsNewItem(Translator.translate("Ustawienia"),
                Translator.translate("Wybór języka, ilości miejsc po przecinku, wyników jako liczb dziesiętnych i rozmiaru klawiatury.")));
        return items;
    }
}

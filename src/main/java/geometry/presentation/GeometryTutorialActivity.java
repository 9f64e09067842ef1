/*
 * Supplies the pages that TutorialActivity shows, each pairing a drawable with a caption passed
 * through Translator.translate, so the captions are kept in the source language here and looked up
 * at run time.
 */
package geometry.presentation;

import java.util.ArrayList;
import java.util.List;

import app.res.full.AppResources;
import app.text.Translator;
import common.activity.TutorialActivity;
import common.activity.TutorialPage;

/**
 * How to use a calculator screen, page by page.
 */
public class GeometryTutorialActivity extends TutorialActivity
{
    @Override
    protected List<TutorialPage> getPages()
    {
        // A new list is built on each call; the pages are returned in the order they are added,
        // from choosing a figure in the main menu to the f(x) and Clear buttons.
        List<TutorialPage> pages = new ArrayList<TutorialPage>();
        pages.add(new TutorialPage(AppResources.Drawable.first, Translator.translate("Wybierz figurę z menu głównego.")));
        pages.add(new TutorialPage(AppResources.Drawable.second, Translator.translate("Na rysunku zaznaczona jest wielkość, którą wybrałeś.")));
        pages.add(new TutorialPage(AppResources.Drawable.third, Translator.translate("Wybierz w parametrach wielkość, którą znasz.")));
        pages.add(new TutorialPage(AppResources.Drawable.fourth, Translator.translate("Wpisz jej wartość na klawiaturze programu.")));
        pages.add(new TutorialPage(AppResources.Drawable.fifth, Translator.translate("Klawiatura ma ułamki, pierwiastki i potęgi.")));
        pages.add(new TutorialPage(AppResources.Drawable.sixth, Translator.translate("Podaj tyle wielkości, ile potrzeba do obliczeń.")));
        pages.add(new TutorialPage(AppResources.Drawable.seven, Translator.translate("Pozostałe wielkości zostaną obliczone.")));
        pages.add(new TutorialPage(AppResources.Drawable.eight, Translator.translate("Wybierz obliczoną wielkość, aby zobaczyć rozwiązanie krok po kroku.")));
        pages.add(new TutorialPage(AppResources.Drawable.nine, Translator.translate("Pod rozwiązaniem są użyte wzory i dane.")));
        // The tenth page uses the eleven drawable, so the page count and the drawable names need
        // not line up when pages are added or removed.
        pages.add(new TutorialPage(AppResources.Drawable.eleven, Translator.translate("Przycisk f(x) pokazuje wzory figury, a przycisk Clear usuwa dane.")));
        return pages;
    }
}

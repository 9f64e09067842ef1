/*
 * Builds the geometry menu: a grid of labelled, coloured tiles where tapping a shape tile opens
 * PresentationActivity with a "TaskType" extra set to a ShapeType ordinal. buildShapeGrid first
 * sets the base and header backgrounds and works out the column count from the orientation and the
 * display's pixel size. It then asks the activity to add its header graphic, attaches the empty
 * grid to parent, and appends the tiles in a fixed order. An optional tutorial tile comes first
 * and opens GeometryTutorialActivity instead. Some tiles pick their icon according to whether the
 * GeometrySolver product is purchased, and most of those also send "Pro" = 1. Every shape tile
 * asks AdManager for an interstitial after launching, and the method returns the attached grid.
 */
package geometry.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.calc.PaintFactory;
import app.core.AdManager;
import app.core.AppSettings;
import app.core.ProductId;
import app.geometry.BarrelFigure;
import app.geometry.Cuboid;
import app.geometry.DodecagonCalculator;
import app.geometry.Deltoid;
import app.geometry.Ellipse;
import app.geometry.HexagonalPrism;
import app.geometry.HexagonalPyramid;
import app.geometry.PentagonSolver;
import app.geometry.PentagonalPrism;
import app.geometry.RegularOctagon;
import app.geometry.RegularTriangularPyramid;
import app.geometry.ShapeType;
import app.geometry.SquarePrism;
import app.geometry.SquarePyramidSolver;
import app.geometry.ThalesConstruction;
import app.geometry.TriangularPrismSolver;
import app.geometry.TrigonometryExercise;
import app.geometry.TruncatedCone;
import app.geometry.UnregularTriangularPrism;
import app.res.full.AppResources;
import app.text.Translator;
import ui.widget.ColumnGridView;
import ui.widget.ImageLabelView;
import common.activity.BaseActivity;

import geometry.presentation.GeometryTutorialActivity;
import geometry.presentation.PresentationActivity;

/**
 * Holds no fields, so each call to buildShapeGrid creates a new grid and new tiles. The only
 * things shared between calls are the static settings, translator, resources and ad manager it
 * reads.
 */
public class ShapeMenuBuilder {

    /**
     * Builds, attaches and returns the menu grid in one pass. parent receives the grid as a child
     * and is also passed to addHeaderGraphic. baseLayout gets the main background and is passed to
     * the header call as well. activity supplies the display metrics, the configuration and the
     * header view, and is the Context of every Intent. context constructs the tiles and is used to
     * read the tutorial setting. disciplineName must be non-null because its length is read.
     * Calling this twice on the same parent adds a second grid.
     */
    public ViewGroup buildShapeGrid(ViewGroup parent, final Context context, final BaseActivity activity, String disciplineName, final ViewGroup baseLayout) {
        // Both ids are final because the tutorial tile's click listener captures them and forwards
        // them as Intent extras. This gives the tutorial screen the same backgrounds as this menu.
        final int background = AppResources.Drawable.bacgroundmain;
        final int topBackground = AppResources.Drawable.paneltop;
        int actionBarLogo = AppResources.Drawable.logoactionbar;
        baseLayout.setBackgroundResource(background);
        // The grid itself is built from the application context, while every tile below is built
        // from the context argument.
        final ColumnGridView calculatorGrid = new ColumnGridView(activity.getApplicationContext());
        // getMetrics fills this object in place from the default display. Only the pixel width and
        // height are read, and only in landscape.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Three is the portrait layout. Any orientation other than landscape, including undefined
        // or square, keeps this value.
        int columns = 3;
        int orientation = activity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int pixelWidth = metrics.widthPixels;
            int pixelHeight = metrics.heightPixels;
            // Scales the three portrait columns by the screen's aspect ratio so tiles stay about
            // as wide as in portrait. For a 1920 by 1080 window the result is 1920 / 1080 × 3 =
            // 5.33, and the int cast truncates it to 5 columns. For 1280 by 800 it is 4.8,
            // truncated to 4. The float casts matter: integer division would give 1 × 3 = 3 in
            // both examples.
            int optColumns = (int)((float)pixelWidth / (float)(pixelHeight) * 3f);
            columns = optColumns;
        }
        // The column count is worked out only here, while the grid is built. A different count,
        // for example after the orientation changes, needs another call to this method.
        calculatorGrid.setColumnCount(columns);
        // Spacing goes through PaintFactory.scalePixels instead of being used as raw pixels. The
        // padding order is left, top, right, bottom, so the left edge gets 7 and the right edge 3
        // before scaling.
        calculatorGrid.setVerticalPadding(PaintFactory.scalePixels(15));
        calculatorGrid.setPadding(PaintFactory.scalePixels(7), PaintFactory.scalePixels(5), PaintFactory.scalePixels(3), PaintFactory.scalePixels(5));


        if(disciplineName.length() != 0){
        }

        // Minimum tile height, handed to setMinimumHeight as is. Unlike the padding above, it does
        // not go through scalePixels.
        int mediumIcon = 84;

        // addHeaderGraphic runs before the grid is added to parent and before getHeader is used, so
        // the top panel it returns is the one set up for this layout.
        activity.addHeaderGraphic(actionBarLogo, baseLayout, parent);
        // The grid is attached before any tile exists. Tiles are then appended to the attached
        // grid, and the order of the addView calls below is the order of the cells on screen.
        parent.addView(calculatorGrid);

        // Replaces the header background with the top panel drawable. This is the same id the
        // tutorial tile later sends as "topBackground".
        activity.getHeader().setBackgroundResource(topBackground);

        // The tutorial tile is created and given its listener whether or not it is shown; only the
        // addView further down depends on the setting.
        final ImageLabelView tuto = new ImageLabelView(context);

        // The tutorial tile uses the same RGB colour as the round-solid tiles further down.
        tuto.setTextAndColor(Translator.translate("Przewodnik"), Color.rgb(0, 160, 219));
        tuto.setMinimumHeight(mediumIcon);
        tuto.setImageAndSelectedImage(AppResources.Drawable.ntutorial);
        tuto.setOnClickListener(new View.OnClickListener() {
            // Unlike every shape tile, this listener opens GeometryTutorialActivity, sends no
            // "TaskType" and does not call AdManager.showInterstitialIfDue.
            public void onClick(View v) {
                Intent intent = new Intent(activity, GeometryTutorialActivity.class);
                intent.putExtra("topBackground", topBackground);
                intent.putExtra("background", background);
                activity.startActivity(intent);
            }
        });

        // When the tutorial setting is off, the square tile becomes the first cell of the grid and
        // every later tile moves back one cell.
        if(AppSettings.isTutorialEnabled(context)) {
            calculatorGrid.addView(tuto);
        }

        // Sets the pattern every shape tile below repeats: a label in its family's colour, most
        // often the 84 minimum height, an icon, and a listener that opens PresentationActivity
        // with one "TaskType" extra.
        final ImageLabelView square = new ImageLabelView(context);

        // Labels here are Polish keys passed through Translator.translate. Tiles of one family
        // share one RGB colour; this one covers the square and the three tiles after it.
        square.setTextAndColor(Translator.translate("Kwadrat"), Color.rgb(232, 78, 15));
        square.setMinimumHeight(mediumIcon);
        square.setImageAndSelectedImage(AppResources.Drawable.nsquare);
        square.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                // The extra is the enum ordinal, so its value follows the declaration order in
                // ShapeType. Reordering or inserting constants there changes what each tile sends,
                // and the receiving screen has to decode it with the same enum.
                intent.putExtra("TaskType", ShapeType.Square.ordinal());
                activity.startActivity(intent);
                // Called after startActivity, so the interstitial request comes after the
                // presentation screen has been requested. Whether an ad actually appears is
                // decided inside AdManager.
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(square);

        final ImageLabelView rectangle = new ImageLabelView(context);

        rectangle.setTextAndColor(Translator.translate("Prostokąt"), Color.rgb(232, 78, 15));
        rectangle.setMinimumHeight(mediumIcon);
        rectangle.setImageAndSelectedImage(AppResources.Drawable.nrectangle);
        rectangle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Rectangle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(rectangle);

        // This tile gets no setMinimumHeight call, so the 84 minimum applied to most tiles is not
        // set on it.
        final ImageLabelView romb = new ImageLabelView(context);

        romb.setTextAndColor(Translator.translate("Romb"), Color.rgb(232, 78, 15));

        romb.setImageAndSelectedImage(AppResources.Drawable.nrhombus);

        romb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Rhombus.ordinal());
                activity.startActivity(intent);

                AdManager.showInterstitialIfDue();
            }
        });
        // Appended right after the rectangle tile; it takes the next grid cell even though its
        // height is left unset.
        calculatorGrid.addView(romb);

        final ImageLabelView rrown = new ImageLabelView(context);

        rrown.setTextAndColor(Translator.translate("Równoległobok"), Color.rgb(232, 78, 15));
        rrown.setMinimumHeight(mediumIcon);
        rrown.setImageAndSelectedImage(AppResources.Drawable.nparallel);
        rrown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Parallelogram.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(rrown);

        final ImageLabelView trojkat = new ImageLabelView(context);

        // Triangle tiles from here through the 30-60-90 tile share this colour.
        trojkat.setTextAndColor(Translator.translate("Trójkąt"), Color.rgb(181, 30, 30));
        trojkat.setMinimumHeight(mediumIcon);
        trojkat.setImageAndSelectedImage(AppResources.Drawable.ntriangle);
        trojkat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Triangle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(trojkat);

        final ImageLabelView rownobocz = new ImageLabelView(context);

        rownobocz.setTextAndColor(Translator.translate("Trójkąt równoboczny"), Color.rgb(181, 30, 30));
        rownobocz.setMinimumHeight(mediumIcon);
        rownobocz.setImageAndSelectedImage(AppResources.Drawable.ntriangleequilateral);
        rownobocz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.EquilateralTriangle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(rownobocz);

        final ImageLabelView rownoram = new ImageLabelView(context);

        rownoram.setTextAndColor(Translator.translate("Trójkąt równoramienny"), Color.rgb(181, 30, 30));
        rownoram.setMinimumHeight(mediumIcon);
        rownoram.setImageAndSelectedImage(AppResources.Drawable.ntriangleisosceles);
        rownoram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.IsoscelesTriangle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(rownoram);

        final ImageLabelView trojkatpr = new ImageLabelView(context);

        trojkatpr.setTextAndColor(Translator.translate("Trójkąt prostokątny"), Color.rgb(181, 30, 30));
        trojkatpr.setMinimumHeight(mediumIcon);
        trojkatpr.setImageAndSelectedImage(AppResources.Drawable.ntriangleright);
        trojkatpr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.RightTriangle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(trojkatpr);

        final ImageLabelView _30_60_90 = new ImageLabelView(context);

        // Only the word is translated; the " 30-60-90" suffix is appended unchanged in every
        // language. The tile sends HalfEquilateralTriangle rather than a plain triangle type.
        _30_60_90.setTextAndColor(Translator.translate("Trójkąt") + " 30-60-90", Color.rgb(181, 30, 30));
        _30_60_90.setMinimumHeight(mediumIcon);
        _30_60_90.setImageAndSelectedImage(AppResources.Drawable.ntriangleright6090);
        _30_60_90.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.HalfEquilateralTriangle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(_30_60_90);


        final ImageLabelView trapez = new ImageLabelView(context);

        // No minimum height is set on this tile either, unlike the two trapezoid tiles that follow
        // in the same colour.
        trapez.setTextAndColor(Translator.translate("Trapez"), Color.rgb(39, 52, 139));
        trapez.setImageAndSelectedImage(AppResources.Drawable.ntrapezoid);
        trapez.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Trapezoid.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(trapez);


        final ImageLabelView trapezprost = new ImageLabelView(context);

        trapezprost.setTextAndColor(Translator.translate("Trapez prostokątny"), Color.rgb(39, 52, 139));
        trapezprost.setMinimumHeight(mediumIcon);
        trapezprost.setImageAndSelectedImage(AppResources.Drawable.ntrapezoidright);
        trapezprost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.RightTrapezoid.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(trapezprost);


        final ImageLabelView rowramtrap = new ImageLabelView(context);

        rowramtrap.setTextAndColor(Translator.translate("Trapez równoramienny"), Color.rgb(39, 52, 139));
        rowramtrap.setMinimumHeight(mediumIcon);
        rowramtrap.setImageAndSelectedImage(AppResources.Drawable.ntrapezoidisosceles);
        rowramtrap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.IsoscelesTrapezoid.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(rowramtrap);


        final ImageLabelView circle = new ImageLabelView(context);

        // Circle, annulus and ellipse tiles share this colour.
        circle.setTextAndColor(Translator.translate("Okrąg"), Color.rgb(137, 42, 129));
        circle.setMinimumHeight(mediumIcon);
        circle.setImageAndSelectedImage(AppResources.Drawable.ncircle);
        circle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Circle.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(circle);


        final ImageLabelView circlering = new ImageLabelView(context);

        circlering.setTextAndColor(Translator.translate("Pierścień kołowy"), Color.rgb(137, 42, 129));
        circlering.setMinimumHeight(mediumIcon);
        circlering.setImageAndSelectedImage(AppResources.Drawable.nannulus);
        circlering.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Annulus.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(circlering);


        final ImageLabelView elipsa = new ImageLabelView(context);

        // The label comes from Ellipse.localizedName() instead of Translator.translate. Several
        // later tiles also take their labels from static methods on the shape classes.
        elipsa.setTextAndColor(Ellipse.localizedName(), Color.rgb(137, 42, 129));
        elipsa.setMinimumHeight(mediumIcon);
        elipsa.setImageAndSelectedImage(AppResources.Drawable.nellipse);
        elipsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Ellipse.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(elipsa);

        final ImageLabelView pentagonForm = new ImageLabelView(context);

        // The regular-polygon tiles and the kite tile share this colour; the label comes from
        // PentagonSolver.defaultName().
        pentagonForm.setTextAndColor(PentagonSolver.defaultName(), Color.rgb(55, 214, 179));
        pentagonForm.setMinimumHeight(mediumIcon);
        pentagonForm.setImageAndSelectedImage(AppResources.Drawable.npentagon);
        pentagonForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Pentagon.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(pentagonForm);

        final ImageLabelView hexagonForm = new ImageLabelView(context);

        hexagonForm.setTextAndColor(Translator.translate("Sześciokąt foremny"), Color.rgb(55, 214, 179));
        hexagonForm.setMinimumHeight(mediumIcon);
        hexagonForm.setImageAndSelectedImage(AppResources.Drawable.nhexagon);
        hexagonForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Hexagon.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(hexagonForm);

        final ImageLabelView octagonForm = new ImageLabelView(context);

        // The label comes from RegularOctagon.getLabel(), and this is the first tile whose icon
        // depends on a purchase.
        octagonForm.setTextAndColor(RegularOctagon.getLabel(), Color.rgb(55, 214, 179));
        octagonForm.setMinimumHeight(mediumIcon);

        // Pro tiles get a different icon unless GeometrySolver is available
        int octagonResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.noctagon : AppResources.Drawable.noctagonpro;
        // The purchase is checked once, while the grid is built. The chosen icon stays until the
        // grid is built again, even if the purchase state changes in the meantime.
        octagonForm.setImageAndSelectedImage(octagonResource);
        octagonForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Octagon.ordinal());
                // Tiles with a purchase-dependent icon set "Pro" to 1, except the barrel tile. The
                // extra is sent whether or not the purchase exists, and this listener starts the
                // activity in both cases.
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(octagonForm);

        final ImageLabelView dodecForm = new ImageLabelView(context);

        dodecForm.setTextAndColor(DodecagonCalculator.shapeTitle(), Color.rgb(55, 214, 179));
        dodecForm.setMinimumHeight(mediumIcon);

        // Each purchase-dependent tile calls AppSettings.getConfig().isPurchased on its own, so
        // the dodecagon tile repeats the octagon tile's lookup instead of reusing one result.
        int dodecResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.ndodecagon : AppResources.Drawable.ndodecagonpro;
        dodecForm.setImageAndSelectedImage(dodecResource);
        dodecForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Dodecagon.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(dodecForm);

        final ImageLabelView kite = new ImageLabelView(context);

        // The label comes from Deltoid.displayName(), while the tile sends ShapeType.Kite. The
        // icon does not depend on the purchase, and no "Pro" extra is sent.
        kite.setTextAndColor(Deltoid.displayName(), Color.rgb(55, 214, 179));
        kite.setMinimumHeight(mediumIcon);

        kite.setImageAndSelectedImage(AppResources.Drawable.nkite);
        kite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Kite.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(kite);

        final ImageLabelView sphere = new ImageLabelView(context);

        // The round solids, from sphere through truncated cone, share the colour the tutorial tile
        // uses.
        sphere.setTextAndColor(Translator.translate("Kula"), Color.rgb(0, 160, 219));
        sphere.setMinimumHeight(mediumIcon);
        sphere.setImageAndSelectedImage(AppResources.Drawable.nsphere);
        sphere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Sphere.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });

        calculatorGrid.addView(sphere);

        final ImageLabelView walec = new ImageLabelView(context);

        walec.setTextAndColor(Translator.translate("Walec"), Color.rgb(0, 160, 219));
        walec.setMinimumHeight(mediumIcon);

        walec.setImageAndSelectedImage(AppResources.Drawable.ncylinder);
        walec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Cylinder.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });

        calculatorGrid.addView(walec);

        final ImageLabelView barrelForm = new ImageLabelView(context);

        // The label comes from BarrelFigure.typeName().
        barrelForm.setTextAndColor(BarrelFigure.typeName(), Color.rgb(0, 160, 219));
        barrelForm.setMinimumHeight(mediumIcon);

        // The icon switches on the purchase as on the "Pro" tiles, but this tile's Intent carries
        // only "TaskType" and no "Pro" extra.
        int barrelResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.barrel : AppResources.Drawable.barrelpro;
        barrelForm.setImageAndSelectedImage(barrelResource);
        barrelForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Barrel.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(barrelForm);


        final ImageLabelView stozek = new ImageLabelView(context);

        stozek.setTextAndColor(Translator.translate("Stożek"), Color.rgb(0, 160, 219));
        stozek.setMinimumHeight(mediumIcon);
        stozek.setImageAndSelectedImage(AppResources.Drawable.ncone);
        stozek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Cone.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });

        calculatorGrid.addView(stozek);

        final ImageLabelView truncatedConeForm = new ImageLabelView(context);

        truncatedConeForm.setTextAndColor(TruncatedCone.getLocalizedName(), Color.rgb(0, 160, 219));
        truncatedConeForm.setMinimumHeight(mediumIcon);

        // Takes both the purchase-dependent icon and the "Pro" extra, as the octagon and dodecagon
        // tiles do.
        int truncatedConeResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.ntruncatedcone : AppResources.Drawable.ntruncatedconepro;
        truncatedConeForm.setImageAndSelectedImage(truncatedConeResource);
        truncatedConeForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.TruncatedCone.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(truncatedConeForm);

        final ImageLabelView szescian = new ImageLabelView(context);

        // The cube and prism tiles, through the hexagonal prism, share this dark colour.
        szescian.setTextAndColor(Translator.translate("Sześcian"), Color.rgb(0, 111, 87));
        szescian.setMinimumHeight(mediumIcon);

        szescian.setImageAndSelectedImage(AppResources.Drawable.ncube);
        szescian.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Cube.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(szescian);


        final ImageLabelView squarePrism = new ImageLabelView(context);

        // The label comes from SquarePrism.getPolishName(); this tile has a fixed icon and sends
        // no "Pro" extra.
        squarePrism.setTextAndColor(SquarePrism.getPolishName(), Color.rgb(0, 111, 87));
        squarePrism.setMinimumHeight(mediumIcon);

        squarePrism.setImageAndSelectedImage(AppResources.Drawable.nsquareprism);
        squarePrism.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.SquarePrism.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(squarePrism);


        final ImageLabelView cuboid = new ImageLabelView(context);

        cuboid.setTextAndColor(Cuboid.localizedName(), Color.rgb(0, 111, 87));
        cuboid.setMinimumHeight(mediumIcon);

        cuboid.setImageAndSelectedImage(AppResources.Drawable.ncuboid);
        cuboid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Cuboid.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(cuboid);

        final ImageLabelView triangularPrismForm = new ImageLabelView(context);

        triangularPrismForm.setTextAndColor(TriangularPrismSolver.getShortName(), Color.rgb(0, 111, 87));
        triangularPrismForm.setMinimumHeight(mediumIcon);

        // From here through the hexagonal prism, each prism tile uses the purchase-dependent icon
        // and sends "Pro" = 1.
        int prismResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.ntriangularprism : AppResources.Drawable.ntriangularprismpro;
        triangularPrismForm.setImageAndSelectedImage(prismResource);
        triangularPrismForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.TriangularPrism.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(triangularPrismForm);

        final ImageLabelView unregularTriangularPrismForm = new ImageLabelView(context);
        // The label comes from UnregularTriangularPrism.getTypeName(), and the tile sends the
        // matching UnregularTriangularPrism constant.
        unregularTriangularPrismForm.setTextAndColor(UnregularTriangularPrism.getTypeName(), Color.rgb(0, 111, 87));
        unregularTriangularPrismForm.setMinimumHeight(mediumIcon);

        int uPrismResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.nunregulartriangularprism : AppResources.Drawable.nunregulartriangularprismpro;
        unregularTriangularPrismForm.setImageAndSelectedImage(uPrismResource);
        unregularTriangularPrismForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.UnregularTriangularPrism.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(unregularTriangularPrismForm);

        final ImageLabelView pentagonPrism = new ImageLabelView(context);
        // The label comes from PentagonalPrism.getName(); the tile sends
        // ShapeType.PentagonalPrism.
        pentagonPrism.setTextAndColor(PentagonalPrism.getName(), Color.rgb(0, 111, 87));
        pentagonPrism.setMinimumHeight(mediumIcon);

        int pentagonPrismResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.npentagonalprism : AppResources.Drawable.npentagonalprismpro;
        pentagonPrism.setImageAndSelectedImage(pentagonPrismResource);
        pentagonPrism.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.PentagonalPrism.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(pentagonPrism);

        final ImageLabelView hexagonPrismForm = new ImageLabelView(context);
        // The label comes from HexagonalPrism.getShortName(); the tile sends
        // ShapeType.HexagonPrism.
        hexagonPrismForm.setTextAndColor(HexagonalPrism.getShortName(), Color.rgb(0, 111, 87));
        hexagonPrismForm.setMinimumHeight(mediumIcon);

        int hexResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.nhexagonprism : AppResources.Drawable.nhexagonprismpro;
        hexagonPrismForm.setImageAndSelectedImage(hexResource);
        hexagonPrismForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.HexagonPrism.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(hexagonPrismForm);


        final ImageLabelView czworościan = new ImageLabelView(context);

        // The tetrahedron and the pyramid tiles after it share this colour. This tile always shows
        // ntetrahedron and sends no "Pro" extra.
        czworościan.setTextAndColor(Translator.translate("Czworościan foremny"), Color.rgb(255, 105, 109));
        czworościan.setMinimumHeight(mediumIcon);
        czworościan.setImageAndSelectedImage(AppResources.Drawable.ntetrahedron);
        czworościan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Tetrahedron.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });


        calculatorGrid.addView(czworościan);

        final ImageLabelView squarePyramidForm = new ImageLabelView(context);

        // The label comes from SquarePyramidSolver.getLocalizedName(), and the icon depends on the
        // purchase.
        squarePyramidForm.setTextAndColor(SquarePyramidSolver.getLocalizedName(), Color.rgb(255, 105, 109));
        squarePyramidForm.setMinimumHeight(mediumIcon);

        int pyramidResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.nsquarepyramid : AppResources.Drawable.nsquarepyramidpro;
        squarePyramidForm.setImageAndSelectedImage(pyramidResource);
        squarePyramidForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.SquarePyramid.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(squarePyramidForm);

        final ImageLabelView trianglePyramidForm = new ImageLabelView(context);

        trianglePyramidForm.setTextAndColor(RegularTriangularPyramid.localizedName(), Color.rgb(255, 105, 109));
        trianglePyramidForm.setMinimumHeight(mediumIcon);

        // When the purchase exists, this tile reuses ntetrahedron, the same drawable as the
        // tetrahedron tile above. The two tiles then differ only by label and by the ShapeType
        // they send. Without the purchase it shows ntetrahedronpro.
        int tetResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.ntetrahedron : AppResources.Drawable.ntetrahedronpro;
        trianglePyramidForm.setImageAndSelectedImage(tetResource);
        trianglePyramidForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.TriangularPyramid.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(trianglePyramidForm);

        final ImageLabelView hexagonPyramidForm = new ImageLabelView(context);

        // The label comes from HexagonalPyramid.defaultDisplayName(); this is the last tile with a
        // "Pro" extra before the theorem tiles.
        hexagonPyramidForm.setTextAndColor(HexagonalPyramid.defaultDisplayName(), Color.rgb(255, 105, 109));
        hexagonPyramidForm.setMinimumHeight(mediumIcon);

        int hexPyrResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.nhexagonpyramid : AppResources.Drawable.nhexagonpyramidpro;
        hexagonPyramidForm.setImageAndSelectedImage(hexPyrResource);
        hexagonPyramidForm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.HexagonPyramid.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(hexagonPyramidForm);


        final ImageLabelView pitagoras = new ImageLabelView(context);

        // The three theorem tiles share this colour.
        pitagoras.setTextAndColor(Translator.translate("Twierdzenie Pitagorasa"), Color.rgb(239, 181, 22));
        pitagoras.setMinimumHeight(mediumIcon);
        // This tile shows the same ntrigonometry drawable as the trigonometry tile below, so only
        // the label tells them apart.
        pitagoras.setImageAndSelectedImage(AppResources.Drawable.ntrigonometry);
        pitagoras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.PythagoreanTheorem.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(pitagoras);

        final ImageLabelView tales = new ImageLabelView(context);
        // The label comes from ThalesConstruction.getTitle4(). This is the only theorem tile with
        // a purchase-dependent icon and a "Pro" extra.
        tales.setTextAndColor(ThalesConstruction.getTitle4(), Color.rgb(239, 181, 22));
        tales.setMinimumHeight(mediumIcon);

        int thalesResource = AppSettings.getConfig().isPurchased(ProductId.GeometrySolver) ? AppResources.Drawable.nthales : AppResources.Drawable.nthalespro;
        tales.setImageAndSelectedImage(thalesResource);

        tales.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.ThalesTheorem.ordinal());
                intent.putExtra("Pro", 1);
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });
        calculatorGrid.addView(tales);

        final ImageLabelView tryg = new ImageLabelView(context);
        // The label comes from TrigonometryExercise.getDefaultTitle(). The tile has a fixed icon
        // and sends only ShapeType.Trigonometry.
        tryg.setTextAndColor(TrigonometryExercise.getDefaultTitle(), Color.rgb(239, 181, 22));
        tryg.setMinimumHeight(mediumIcon);
        tryg.setImageAndSelectedImage(AppResources.Drawable.ntrigonometry);
        tryg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, PresentationActivity.class);
                intent.putExtra("TaskType", ShapeType.Trigonometry.ordinal());
                activity.startActivity(intent);
                AdManager.showInterstitialIfDue();
            }
        });

        // This is the last tile, so it occupies the final cell of the grid.
        calculatorGrid.addView(tryg);


        // The returned grid is already a child of parent. Callers should not add it to another
        // ViewGroup, because Android throws IllegalStateException when a view that already has a
        // parent is added again.
        return calculatorGrid;
    }

}

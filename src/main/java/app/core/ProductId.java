/*
 * Lists purchasable feature groups, and the static block maps each to a store product id;
 * Sequences and Algebra are given none, so their storeId stays null.
 */
package app.core;

/**
 * Identyfikatory produktów
 */
public enum ProductId
{
    All, Ads, GeometrySolver, QuadraticFunction, Sequences, Equations, LinearFunction, Algebra, AnalyticGeometry;

    private String storeId = null;

    static
    {
        All.storeId = "mathstepbystep_all";
        Ads.storeId = "mathstepbystep_ad_removal";
        GeometrySolver.storeId = "mathstepbystep_geometry";
        QuadraticFunction.storeId = "mathstepbystep_quadratic";
        Sequences.storeId = null;
        Equations.storeId = "mathstepbystep_linearequation";
        LinearFunction.storeId = "mathstepbystep_linearfunction";
        Algebra.storeId = null;
        AnalyticGeometry.storeId = "mathstepbystep_vectors";
    }
}

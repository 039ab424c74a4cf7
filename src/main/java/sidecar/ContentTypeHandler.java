/*
 * Element handler that stores the normalized text of Rental and Single elements as the catalog's
 * primary and secondary flags.
 */
package sidecar;

class ContentTypeHandler extends ElementHandler
{
    private final RentalCatalog rentalState;
    
    ContentTypeHandler(RentalCatalog rentalState)
    {
        super();
        this.rentalState = rentalState;
    }
    
    public void onText(String s)
        throws Exception
    {
        super.onText(s);
        // Names match case-insensitively; text of any other element is left to the base handler
        // alone.
        if(currentElement.equalsIgnoreCase("Rental"))
            RentalCatalog.setPrimaryFlagOf(rentalState, RentalCatalog.normalizeFlagOf(rentalState, s));
        else
        if(currentElement.equalsIgnoreCase("Single"))
            RentalCatalog.setSecondaryFlagOf(rentalState, RentalCatalog.normalizeFlagOf(rentalState, s));
    }
}

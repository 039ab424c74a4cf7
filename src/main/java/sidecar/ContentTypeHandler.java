package sidecar;

class ContentTypeHandler extends ElementHandler
{
    private final RentalState rentalState;
    
    ContentTypeHandler(RentalState rentalState)
    {
        super();
        this.rentalState = rentalState;
    }
    
    public void handleValue(String s)
        throws Exception
    {
        super.handleValue(s);
        if(type.equalsIgnoreCase("Rental"))
            RentalState.setRentalValue(rentalState, RentalState.parseValue(rentalState, s));
        else
        if(type.equalsIgnoreCase("Single"))
            RentalState.setSingleValue(rentalState, RentalState.parseValue(rentalState, s));
    }
}

/*
 * Builds the identifying headers for player requests. The disc and organization ids are always
 * included. When the capability is enabled, five player-specific ids are added; otherwise fixed
 * Player-Id and PMSN values are added. The result is seven headers or four.
 */
package sidecar;

public class PlayerHeaders extends HeaderList
{
    /**
     * Field initializers run before the constructor body, so both ids are set before the headers
     * are added.
     */
    private String discId = Ids.currentDiscUuid();
    private String organizationId = Ids.certificateId();

    public PlayerHeaders()
    {
        this.addHeader("Disc-Id", this.discId);
        this.addHeader("Organization-Id", this.organizationId);

        if (PlayerInfo.isCapabilityEnabled())
        {
            this.addHeader("Player-Id", PlayerInfo.getDeviceBindingId());
            this.addHeader("PMSN", PlayerInfo.getPmsnId());
            this.addHeader("Unformatted-Disc-Id", Ids.currentDiscId());
            this.addHeader("Unformatted-Player-Id", PlayerInfo.getDeviceBindingIdText());
            this.addHeader("Unformatted-Volume-Id", PlayerInfo.getVolumeIdText());
        }
        else
        {
            this.addHeader("Player-Id", "00000000-0000-0000-0000-000000000000");
            this.addHeader("PMSN", "null");
        }
    }
}

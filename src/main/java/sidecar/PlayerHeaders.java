package sidecar;

public class PlayerHeaders extends HeaderList
{
    private String discId = Ids.currentDiscUuid();
    private String organizationId = Ids.certificateId();

    public PlayerHeaders()
    {
        this.addHeader("Disc-Id", this.discId);
        this.addHeader("Organization-Id", this.organizationId);

        if (PlayerIds.isAvailable())
        {
            this.addHeader("Player-Id", PlayerIds.getPlayerId());
            this.addHeader("PMSN", PlayerIds.getPmsn());
            this.addHeader("Unformatted-Disc-Id", Ids.currentDiscId());
            this.addHeader("Unformatted-Player-Id", PlayerIds.getUnformattedPlayerId());
            this.addHeader("Unformatted-Volume-Id", PlayerIds.getUnformattedVolumeId());
        }
        else
        {
            this.addHeader("Player-Id", "00000000-0000-0000-0000-000000000000");
            this.addHeader("PMSN", "null");
        }
    }
}

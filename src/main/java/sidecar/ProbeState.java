package sidecar;

/**
 * The steps the responder's host and each of its services go through (RFC 6762
 * sections 8.1 and 8.3): three probes, two announcements, then announced
 * (answering and renewed) until the responder stops.
 */
public enum ProbeState {
    INITIAL, PROBING_2, PROBING_3, ANNOUNCING, ANNOUNCING_2, ANNOUNCED, STOPPED;

    /** the step after this one; the announced and stopped states stay */
    public ProbeState next() {
        if (this == ANNOUNCED || this == STOPPED) {
            return this;
        }
        return values()[ordinal() + 1];
    }

    public boolean isProbing() {
        return this == INITIAL || this == PROBING_2 || this == PROBING_3;
    }

    /**
     * A step that continues a stage of probing or announcing: the task that
     * stepped into it goes on, where the first step of the next stage ends it.
     */
    public boolean isActive() {
        return isProbing() || this == ANNOUNCING_2;
    }
}

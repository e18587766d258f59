/*
 * Pair of flags, active and pending, held for a LanternPacketParser instance.
 */
package unnamed;

public final class SyncState {
    public boolean active;
    boolean pending;
    final LanternPacketParser owner;

    SyncState(LanternPacketParser owner) {
        this.owner = owner;
    }
}

/*
 * Exposes a radar balloon platform's item storage, its scheduled-hours bitmask, its auto-launch
 * toggle, and its connection and activity status.
 */
package dev.fentezo.pmweather.cm1;

import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Access to the radar's balloon platform state.
 */
public interface IBalloonPlatform {
    ItemStackHandler getBalloonInventory();
    int  getScheduledHoursBitmask();
    void setScheduledHoursBitmask(int bitmask);
    boolean isAutoLaunchEnabled();
    void    setAutoLaunchEnabled(boolean enabled);
    boolean isConnectedToViewer();
    boolean isPlatformActive();
}

/*
 * Two mutable view model factory slots, both null until assigned.
 */
package app.di;

public final class ProviderHolder implements P2.g_2, S2.a_2 {
    public ViewModelSwitchingProvider secondFactory;
    public ViewModelSwitchingProvider firstFactory;
}

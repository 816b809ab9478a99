/*
 * Builds a new ScanSetupBuilderImplApi18 on every get(), drawing one value from each of the three
 * held sources in the order a, b, c and passing them to its constructor; the static c does the
 * same for values already in hand.
 */
package com.polidea.rxandroidble2.internal.scan;

public final class z_2 implements b.c_2<ScanSetupBuilderImplApi18> {

  /**
   * Written with its full package name because the simple name z_2 in this file means this class.
   */
  public final c.a_2<com.polidea.rxandroidble2.internal.util.z_2> a;

  public final c.a_2<f_2> b;

  public final c.a_2<ScanSettingsEmulator> c;

  public z_2(
      c.a_2<com.polidea.rxandroidble2.internal.util.z_2> utilProvider,
      c.a_2<f_2> helperProvider,
      c.a_2<ScanSettingsEmulator> emulatorProvider) {
    this.a = utilProvider;
    this.b = helperProvider;
    this.c = emulatorProvider;
  }

  public static z_2 a(
      c.a_2<com.polidea.rxandroidble2.internal.util.z_2> utilProvider,
      c.a_2<f_2> helperProvider,
      c.a_2<ScanSettingsEmulator> emulatorProvider) {
    return new z_2(utilProvider, helperProvider, emulatorProvider);
  }

  public static ScanSetupBuilderImplApi18 c(
      com.polidea.rxandroidble2.internal.util.z_2 util, f_2 helper, ScanSettingsEmulator emulator) {
    return new ScanSetupBuilderImplApi18(util, helper, emulator);
  }

  @Override
  public ScanSetupBuilderImplApi18 get() {
    return c(a.get(), b.get(), c.get());
  }
}

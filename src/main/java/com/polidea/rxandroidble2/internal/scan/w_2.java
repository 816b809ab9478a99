/*
 * Builds a new ScanSettingsEmulator on every get(), taking its Scheduler from the held a at that
 * moment.
 */
package com.polidea.rxandroidble2.internal.scan;

import io.reactivex.Scheduler;

public final class w_2 implements b.c_2<ScanSettingsEmulator> {

  public final c.a_2<Scheduler> a;

  public w_2(c.a_2<Scheduler> schedulerProvider) {
    this.a = schedulerProvider;
  }

  public static w_2 a(c.a_2<Scheduler> schedulerProvider) {
    return new w_2(schedulerProvider);
  }

  /**
   * Lets code that already holds a Scheduler build the emulator without going through a.
   */
  public static ScanSettingsEmulator c(Scheduler scheduler) {
    return new ScanSettingsEmulator(scheduler);
  }

  @Override
  public ScanSettingsEmulator get() {
    return c(a.get());
  }
}

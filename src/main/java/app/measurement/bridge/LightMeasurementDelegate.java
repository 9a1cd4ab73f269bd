/*
 * Wraps any zzio after a non-null check in the constructor. The typed getters come from the
 * wrapped object's zzg, casting its result with the index scheme of FullMeasurementDelegate.zzg: 0
 * String, 1 Long, 2 Double, 3 Integer, 4 Boolean. Because a MeasurementDelegate is itself a zzio,
 * one delegate can wrap another.
 */
package app.measurement.bridge;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzhi;
import com.google.android.gms.measurement.internal.zzhj;
import com.google.android.gms.measurement.internal.zzio;

import java.util.List;
import java.util.Map;

/**
 * MeasurementDelegate that forwards every call to another {@link zzio}.
 */
public final class LightMeasurementDelegate extends MeasurementDelegate {

  public final zzio measurement;

  public LightMeasurementDelegate(zzio measurement) {
    Preconditions.checkNotNull(measurement);
    this.measurement = measurement;
  }

  @Override
  public final Boolean getBooleanProperty() {
    // The cast throws ClassCastException if the wrapped object returns another type for index 4; a
    // null result comes back as null.
    return (Boolean) measurement.zzg(4);
  }

  @Override
  public final Double getDoubleProperty() {
    return (Double) measurement.zzg(2);
  }

  @Override
  public final Integer getIntProperty() {
    return (Integer) measurement.zzg(3);
  }

  @Override
  public final Long getLongProperty() {
    return (Long) measurement.zzg(1);
  }

  @Override
  public final String getStringProperty() {
    return (String) measurement.zzg(0);
  }

  @Override
  public final Map getUserProperties(boolean includeInternalProperties) {
    // Routed through zzo with null for both string arguments, unlike FullMeasurementDelegate,
    // which builds the map itself from zzt.
    return measurement.zzo(null, null, includeInternalProperties);
  }

  @Override
  public final int zza(String s) {
    return measurement.zza(s);
  }

  @Override
  public final long zzb() {
    return measurement.zzb();
  }

  @Override
  public final Object zzg(int i) {
    // Forwards the index unchanged, so an index outside 0 to 4 gets whatever the wrapped object
    // returns for it.
    return measurement.zzg(i);
  }

  @Override
  public final String zzh() {
    return measurement.zzh();
  }

  @Override
  public final String zzi() {
    return measurement.zzi();
  }

  @Override
  public final String zzj() {
    return measurement.zzj();
  }

  @Override
  public final String zzk() {
    return measurement.zzk();
  }

  @Override
  public final List zzm(String str, String str2) {
    return measurement.zzm(str, str2);
  }

  @Override
  public final Map zzo(String str, String str2, boolean z) {
    return measurement.zzo(str, str2, z);
  }

  @Override
  public final void zzp(String str) {
    measurement.zzp(str);
  }

  @Override
  public final void zzq(String str, String str2, Bundle bundle) {
    measurement.zzq(str, str2, bundle);
  }

  @Override
  public final void zzr(String str) {
    measurement.zzr(str);
  }

  @Override
  public final void zzs(String str, String str2, Bundle bundle) {
    measurement.zzs(str, str2, bundle);
  }

  @Override
  public final void zzt(String str, String str2, Bundle bundle, long j) {
    // The time argument is forwarded as given.
    measurement.zzt(str, str2, bundle, j);
  }

  @Override
  public final void zzu(zzhj zzhjVar) {
    measurement.zzu(zzhjVar);
  }

  @Override
  public final void zzv(Bundle bundle) {
    measurement.zzv(bundle);
  }

  @Override
  public final void zzw(zzhi zzhiVar) {
    measurement.zzw(zzhiVar);
  }

  @Override
  public final void zzx(zzhj zzhjVar) {
    measurement.zzx(zzhjVar);
  }
}

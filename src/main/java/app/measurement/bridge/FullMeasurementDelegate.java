/*
 * Adapts a zzgi to MeasurementDelegate. The constructor rejects null and caches the zzin returned
 * by zzgi.zzq(), and most methods forward to that cached object. zzb, zzp, zzq and zzr go back to
 * appMeasurement instead, and zzp and zzr pass the current elapsedRealtime from
 * appMeasurement.zzaw(). The typed getters and zzg read the same five zzin getters, so both routes
 * give the same values.
 */
package app.measurement.bridge;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzgi;
import com.google.android.gms.measurement.internal.zzhi;
import com.google.android.gms.measurement.internal.zzhj;
import com.google.android.gms.measurement.internal.zzin;
import com.google.android.gms.measurement.internal.zzll;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a MeasurementDelegate using a {@link zzgi} instance.
 */
public final class FullMeasurementDelegate extends MeasurementDelegate {
  public final zzgi appMeasurement;
  public final zzin measurementManager;

  public FullMeasurementDelegate(@NonNull zzgi appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    // zzq() is read once here. Only the three-argument zzq method below calls it again instead of
    // using this field.
    this.measurementManager = appMeasurement.zzq();
  }

  @Override
  public final Boolean getBooleanProperty() {
    return measurementManager.zzi();
  }

  @Override
  public final Double getDoubleProperty() {
    return measurementManager.zzj();
  }

  @Override
  public final Integer getIntProperty() {
    return measurementManager.zzl();
  }

  @Override
  public final Long getLongProperty() {
    return measurementManager.zzm();
  }

  @Override
  public final String getStringProperty() {
    return measurementManager.zzr();
  }

  @Override
  public final Map getUserProperties(boolean includeInternalProperties) {
    // Builds the map itself: entries with a null value are dropped, and keys come from each
    // entry's zzb field. With three entries where one value is null, the map holds two. If keys
    // repeat, the later entry wins. The capacity is preset to the list size, which is an upper
    // bound.
    List properties = measurementManager.zzt(includeInternalProperties);
    ArrayMap userProperties = new ArrayMap(properties.size());
    Iterator<zzll> iterator = properties.iterator();
    while (iterator.hasNext()) {
      zzll userProperty = iterator.next();
      Object value = userProperty.zza();
      if (value != null) {
        userProperties.put(userProperty.zzb, value);
      }
    }
    return userProperties;
  }

  @Override
  public final int zza(String s) {
    measurementManager.zzh(s);
    // Passes the string to zzh, then returns the constant 25 whatever the input.
    return 25;
  }

  @Override
  public final long zzb() {
    return this.appMeasurement.zzv().zzq();
  }

  @Override
  public final Object zzg(int i) {
    // Index to getter: 0 gives the String, 1 the Long, 2 the Double, 3 the Integer and 4 the
    // Boolean, and any other index also gives the Boolean. LightMeasurementDelegate's typed
    // getters rely on these indices; for example getLongProperty asks for zzg(1).
    switch (i) {
      case 0:
        return measurementManager.zzr();
      case 1:
        return measurementManager.zzm();
      case 2:
        return measurementManager.zzj();
      case 3:
        return measurementManager.zzl();
      case 4:
        return measurementManager.zzi();
      default:
        return measurementManager.zzi();
    }
  }

  @Override
  public final String zzh() {
    // zzh and zzk both return zzo(), so they always agree.
    return measurementManager.zzo();
  }

  @Override
  public final String zzi() {
    return measurementManager.zzp();
  }

  @Override
  public final String zzj() {
    return measurementManager.zzq();
  }

  @Override
  public final String zzk() {
    return measurementManager.zzo();
  }

  @Override
  public final List zzm(String str, String str2) {
    return measurementManager.zzs(str, str2);
  }

  @Override
  public final Map zzo(String str, String str2, boolean z) {
    return measurementManager.zzu(str, str2, z);
  }

  @Override
  public final void zzp(String str) {
    // Passes the string with the clock reading taken at the moment of the call. zzr below does the
    // same through zze.
    this.appMeasurement.zzd().zzd(str, this.appMeasurement.zzaw().elapsedRealtime());
  }

  @Override
  public final void zzq(String str, String str2, Bundle bundle) {
    this.appMeasurement.zzq().zzA(str, str2, bundle);
  }

  @Override
  public final void zzr(String str) {
    this.appMeasurement.zzd().zze(str, this.appMeasurement.zzaw().elapsedRealtime());
  }

  @Override
  public final void zzs(String str, String str2, Bundle bundle) {
    measurementManager.zzE(str, str2, bundle);
  }

  @Override
  public final void zzt(String str, String str2, Bundle bundle, long j) {
    // The caller's time j is passed along with the fixed flags true and false.
    measurementManager.zzF(str, str2, bundle, true, false, j);
  }

  @Override
  public final void zzu(zzhj zzhjVar) {
    measurementManager.zzK(zzhjVar);
  }

  @Override
  public final void zzv(Bundle bundle) {
    measurementManager.zzQ(bundle);
  }

  @Override
  public final void zzw(zzhi zzhiVar) {
    measurementManager.zzV(zzhiVar);
  }

  @Override
  public final void zzx(zzhj zzhjVar) {
    measurementManager.zzab(zzhjVar);
  }
}

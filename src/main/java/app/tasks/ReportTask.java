/*
 * Runnable whose constructor fixes one of four jobs by kind and stores one payload that run()
 * casts back. Kind 0 gathers candidate URLs and posts the string i_2.a builds from the Context to
 * them in order until i_2.b returns true; kind 1 calls a_2.f under the payload's lock m; kind 2
 * turns a stored referrer into a campaign event; kind 3 clears a client's field c and calls e().
 */
package app.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzin;
import com.google.android.gms.measurement.internal.zzka;
import com.google.android.gms.measurement.internal.zzkb;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public final class ReportTask implements Runnable {
   public int kind;
   public final Object payload;

   public ReportTask(Context context) {
      this.kind = 0;
      this.payload = context;
   }

   /**
    * Delegates to the one-argument constructor, so it also gives kind 0; the byte is ignored.
    */
   public ReportTask(Context context, byte unused) {
      this(context);
   }

   public ReportTask(com.google.android.gms.common.api.internal.a_2 apiClient) {
      this.kind = 1;
      this.payload = apiClient;
   }

   public ReportTask(zzin listener) {
      this.kind = 2;
      this.payload = listener;
   }

   public ReportTask(zzka serviceConnection) {
      this.kind = 3;
      this.payload = serviceConnection;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         try {
            String post_json = cn.jiguang.ab.i_2.a((Context)this.payload);
            Context context = (Context)this.payload;
            LinkedHashSet urls = new LinkedHashSet();
            // Malformed JSON leaves the set empty; the LinkedHashSet keeps these entries first and
            // drops duplicates, so i_2.a() entries added next only append new URLs.
            String sis_urls = cn.jiguang.e.b_2.a(context, cn.jiguang.e.a_2.s());
            if (!TextUtils.isEmpty(sis_urls)) {
               try {
                  JSONArray jsonArray = new JSONArray(sis_urls);

                  for(int i = 0; i < jsonArray.length(); ++i) {
                     urls.add(jsonArray.optString(i));
                  }
               } catch (JSONException ignored) {
               }
            }

            urls.addAll(cn.jiguang.ab.i_2.a());
            cn.jiguang.aa.d_2.b("ReportSis", "sis urls=" + urls.toString() + " post json=" + post_json);
            // When a_2.c returns false, the job logs and stops before any post.
            if (!cn.jiguang.an.a_2.c((Context)this.payload)) {
               cn.jiguang.aa.d_2.f("ReportSis", "give up sis, because network is not connected");
               return;
            }

            // post to each url in turn until one of them accepts the report
            Iterator urlIterator = urls.iterator();
            String url;
            // Empty entries are skipped; e.g. with "", A, B and A failing, posts go to A then B,
            // and the job ends when B returns true or the URLs run out.
            do {
               if (!urlIterator.hasNext()) {
                  return;
               }

               url = (String)urlIterator.next();
            } while(TextUtils.isEmpty(url) || !cn.jiguang.ab.i_2.b((Context)this.payload, url, post_json));
         } catch (Throwable ignored) {
         }
         // Every Throwable in this job is caught above, so kind 0 never throws out of run().
         return;
      // The finally block releases m even when f throws.
      case 1:
         ((com.google.android.gms.common.api.internal.a_2)this.payload).m.lock();
         try {
            com.google.android.gms.common.api.internal.a_2.f((com.google.android.gms.common.api.internal.a_2)this.payload);
         } finally {
            ((com.google.android.gms.common.api.internal.a_2)this.payload).m.unlock();
         }
         return;
      case 2:
         zzr referrerHandler = ((zzin)this.payload).l;
         referrerHandler.a.zzaA().zzg();
         // Nothing happens unless b() is true; c() then picks a placeholder "_cmpx" event or a
         // "_cmp" event built from the stored referrer.
         if (referrerHandler.b()) {
            if (referrerHandler.c()) {
               referrerHandler.a.zzm().s.zzb((String)null);
               Bundle campaignParams = new Bundle();
               campaignParams.putString("source", "(not set)");
               campaignParams.putString("medium", "(not set)");
               campaignParams.putString("_cis", "intent");
               campaignParams.putLong("_cc", 1L);
               referrerHandler.a.zzq().a("auto", "_cmpx", campaignParams);
            } else {
               String referrer = referrerHandler.a.zzm().s.zza();
               if (TextUtils.isEmpty(referrer)) {
                  referrerHandler.a.zzaz().zzh().zza("Cache still valid but referrer not found");
               } else {
                  // stored time truncated to the hour, one hour back
                  long clickTime = (referrerHandler.a.zzm().t.zza() / 3600000L - 1L) * 3600000L;
                  // e.g. t holding 7,250,000 gives 7,250,000 / 3,600,000 = 2, minus 1, times
                  // 3,600,000 = 3,600,000 for _cc.
                  Bundle referrerParams = new Bundle();
                  Uri referrerUri = Uri.parse(referrer);
                  Iterator nameIterator = referrerUri.getQueryParameterNames().iterator();

                  while(nameIterator.hasNext()) {
                     String name = (String)nameIterator.next();
                     referrerParams.putString(name, referrerUri.getQueryParameter(name));
                  }

                  referrerParams.putLong("_cc", clickTime);
                  // The URI path is used as origin, or "app" when the URI has none.
                  String origin = referrerUri.getPath() == null ? "app" : referrerUri.getPath();
                  referrerHandler.a.zzq().a(origin, "_cmp", referrerParams);
               }

               // s is cleared after the empty-referrer log as well as after a sent event.
               referrerHandler.a.zzm().s.zzb((String)null);
            }

            // t is reset to 0 whenever b() was true, on both branches.
            referrerHandler.a.zzm().t.zzb(0L);
         }
         return;
      default:
         zzkb serviceClient = ((zzka)this.payload).c;
         serviceClient.c = null;
         serviceClient.e();
      }

   }
}

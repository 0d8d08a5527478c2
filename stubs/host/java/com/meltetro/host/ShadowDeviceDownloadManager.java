/*
 * The device's DownloadManager: Robolectric's shadow records the requests; this one also starts
 * each request at once (it is running until Device.completeDownloads ends it) and answers a query
 * by status, as the device's does (Robolectric's returns every request).
 */
package com.meltetro.host;

import android.app.DownloadManager;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(DownloadManager.class)
public class ShadowDeviceDownloadManager extends ShadowDownloadManager {
    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_RUNNING);
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
        if (statusFlags == null) {
            return super.query(query);
        }
        List<Long> ids = new ArrayList<>();
        try (Cursor all = super.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                if ((all.getInt(all.getColumnIndex(DownloadManager.COLUMN_STATUS)) & statusFlags) != 0) {
                    ids.add(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        return super.query(new DownloadManager.Query().setFilterById(ids.stream().mapToLong(Long::longValue).toArray()));
    }

    @Resetter
    public static void reset() {
        ShadowDownloadManager.reset();
    }
}

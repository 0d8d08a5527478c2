/*
 * The device's DownloadManager: Robolectric's shadow records the requests; this one also starts
 * each request at once (it is running until Device.completeDownloads ends it) and answers a query
 * by status, as the device's does (Robolectric's returns every request), with a cursor that answers
 * getInt for the byte counts as the device's does (Robolectric's answers 0).
 */
package com.meltetro.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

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
            return withByteCounts(super.query(query));
        }
        List<Long> ids = new ArrayList<>();
        try (Cursor all = super.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                if ((all.getInt(all.getColumnIndex(DownloadManager.COLUMN_STATUS)) & statusFlags) != 0) {
                    ids.add(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        return withByteCounts(super.query(new DownloadManager.Query().setFilterById(ids.stream().mapToLong(Long::longValue).toArray())));
    }

    private static Cursor withByteCounts(Cursor cursor) {
        return new CursorWrapper(cursor) {
            @Override
            public int getInt(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        || column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        ? (int) getLong(column) : super.getInt(column);
            }
        };
    }

    @Resetter
    public static void reset() {
        ShadowDownloadManager.reset();
    }
}

// Stand-in for the local album of the maker's native SDK: the photos and videos in the album
// directory the app names (<files>/DCIM/VMS), grouped in sections by day, newest first. The album
// files of stubs/native/sdk-state.json are written there once (a photo as a small JPEG, a video as
// an empty placeholder); files the app saves there (snapshots, recordings) are listed too.
package stubs.nativesdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps an in-memory index of the album directory that only load() rebuilds. The first load writes
 * any missing album files from the SDK data, then dates each photo or video file by its remembered
 * metadata, or else by its modification time. It sorts them newest first and splits them into
 * sections keyed by day as year*10000 + month*100 + day. Every query, both index conversions,
 * delete and export address items through the sections of the last load, so before load() the
 * album reads as empty; delete reloads afterwards, export does not. All access synchronizes on the
 * instance.
 */
final class AlbumState {

    static final class Item {
        File file;
        String deviceId = "";
        int channelId;
        /** Milliseconds since 1970. */
        long time;
        boolean photo;
        int duration;
        int day;
    }

    private final NativeSdk sdk;
    private final List<List<Item>> sections = new ArrayList<>();
    private final Map<String, SdkData.AlbumFile> known = new HashMap<>();
    private boolean materialized;
    String exportPath = "";
    int exportedPhotos;
    int exportedVideos;

    AlbumState(NativeSdk sdk) {
        this.sdk = sdk;
        for (SdkData.AlbumFile f : sdk.data.albumFiles) known.put(f.name, f);
    }

    /** What is known of a file saved into the album (a recording: its device and length). */
    synchronized void remember(SdkData.AlbumFile f) {
        known.put(f.name, f);
    }

    /** Reads the album directory again. */
    synchronized void load() {
        File dir = new File(sdk.albumDir);
        if (!materialized) {
            materialize(dir);
            materialized = true;
        }
        List<Item> items = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                boolean photo = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                boolean video = name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".ts");
                if (!f.isFile() || (!photo && !video)) continue;
                Item item = new Item();
                item.file = f;
                item.photo = photo;
                SdkData.AlbumFile meta = known.get(f.getName());
                if (meta != null) {
                    item.deviceId = meta.deviceId;
                    item.channelId = meta.channelId;
                    item.time = meta.time;
                    item.duration = meta.duration;
                } else {
                    item.time = f.lastModified();
                }
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(item.time);
                item.day = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
                items.add(item);
            }
        }
        items.sort(Comparator.comparingLong((Item i) -> i.time).reversed());
        sections.clear();
        for (Item item : items) {
            if (sections.isEmpty() || sections.get(sections.size() - 1).get(0).day != item.day) {
                sections.add(new ArrayList<>());
            }
            sections.get(sections.size() - 1).add(item);
        }
    }

    private void materialize(File dir) {
        if (sdk.data.albumFiles.isEmpty()) return;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(NativeSdk.TAG, "cannot create the album directory " + dir);
            return;
        }
        int shade = 0;
        for (SdkData.AlbumFile f : sdk.data.albumFiles) {
            File file = new File(dir, f.name);
            if (file.exists()) continue;
            try (OutputStream out = new FileOutputStream(file)) {
                if (f.photo) {
                    Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.rgb(40 + 50 * (shade % 4), 90, 140));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    bitmap.recycle();
                    shade++;
                }
            } catch (IOException e) {
                Log.w(NativeSdk.TAG, "cannot write album file " + file + ": " + e);
                continue;
            }
            if (f.time > 0 && !file.setLastModified(f.time)) {
                Log.w(NativeSdk.TAG, "cannot date album file " + file);
            }
        }
    }

    synchronized int sectionCount() {
        return sections.size();
    }

    synchronized int itemCount(int section) {
        return section >= 0 && section < sections.size() ? sections.get(section).size() : 0;
    }

    synchronized int total() {
        int n = 0;
        for (List<Item> s : sections) n += s.size();
        return n;
    }

    synchronized int sectionDate(int section) {
        return section >= 0 && section < sections.size() ? sections.get(section).get(0).day : 0;
    }

    synchronized Item item(int section, int index) {
        if (section < 0 || section >= sections.size()) return null;
        List<Item> s = sections.get(section);
        return index >= 0 && index < s.size() ? s.get(index) : null;
    }

    /** {section, position in section} of a flat index; {-1, -1} outside the album. */
    synchronized int[] toSection(int flat) {
        int rest = flat;
        for (int i = 0; i < sections.size() && rest >= 0; i++) {
            if (rest < sections.get(i).size()) return new int[]{i, rest};
            rest -= sections.get(i).size();
        }
        return new int[]{-1, -1};
    }

    synchronized int toFlat(int section, int position) {
        if (section < 0 || section >= sections.size()) return -1;
        int flat = 0;
        for (int i = 0; i < section; i++) flat += sections.get(i).size();
        return flat + position;
    }

    /** Deletes the items at the given (section, item) pairs; false when one could not go. */
    synchronized boolean delete(int[] sectionIndex, int[] itemIndex) {
        if (sectionIndex == null || itemIndex == null || sectionIndex.length != itemIndex.length) return false;
        List<Item> doomed = new ArrayList<>();
        for (int i = 0; i < sectionIndex.length; i++) {
            Item item = item(sectionIndex[i], itemIndex[i]);
            if (item == null) return false;
            doomed.add(item);
        }
        boolean ok = true;
        for (Item item : doomed) ok &= item.file.delete();
        load();
        return ok;
    }

    /** Copies the items to the export path; false when one could not be copied. */
    synchronized boolean export(int[] sectionIndex, int[] itemIndex) {
        exportedPhotos = 0;
        exportedVideos = 0;
        if (sectionIndex == null || itemIndex == null || exportPath.isEmpty()) return false;
        File dir = new File(exportPath);
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        boolean ok = true;
        for (int i = 0; i < Math.min(sectionIndex.length, itemIndex.length); i++) {
            Item item = item(sectionIndex[i], itemIndex[i]);
            if (item == null) {
                ok = false;
                continue;
            }
            try (InputStream in = new FileInputStream(item.file);
                 OutputStream out = new FileOutputStream(new File(dir, item.file.getName()))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                if (item.photo) exportedPhotos++;
                else exportedVideos++;
            } catch (IOException e) {
                ok = false;
            }
        }
        return ok;
    }
}

/*
 * Tests FileLib's handle-based file calls as the engine uses them: opening in read, append or
 * create mode, writing, flushing, reading, seeking, getting sizes, removing files, directories
 * under the app's "storage" folder, the APK path, assets, and the fallback from data.pap to an
 * expansion file. A handle of 0 means failure, and valid handles are above 10000 and handed out
 * one after another. Game.start runs first so that GameLib.mActivity is set.
 */
package com.king.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.king.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileLibTest {
    /**
     * The mode numbers that fileOpen takes, as these tests use them.
     */
    private static final int READ = 0, APPEND = 1, CREATE = 2;
    private String path;

    @Before
    public void start() {
        Game.start();
        path = new File(GameLib.mActivity.getFilesDir(), "save.dat").getPath();
    }

    /**
     * fileRead fills at most data.length bytes and returns how many it read; that count cuts the
     * string to the bytes actually read.
     */
    private String read(int handle, int max) {
        byte[] data = new byte[max];
        int n = FileLib.fileRead(handle, data);
        return new String(data, 0, n);
    }

    @Test
    public void engineWritesReadsAndRemovesFiles() {
        // The create write returns its 5 bytes and the append adds 6 more, so reading back gives
        // 11 bytes: "hello world".
        int handle = FileLib.fileOpen(path, CREATE);
        assertEquals(5, FileLib.fileWrite(handle, "hello".getBytes()));
        FileLib.flush(handle);
        FileLib.fileClose(handle);
        handle = FileLib.fileOpen(path, APPEND);
        FileLib.fileWrite(handle, " world".getBytes());
        FileLib.flushAll();
        FileLib.fileClose(handle);

        handle = FileLib.fileOpen(path, READ);
        assertEquals(11, FileLib.fileGetSize(handle));
        assertEquals("hello world", read(handle, 64));
        // Seeking to 6 skips "hello ", so the next read returns "world".
        assertTrue(FileLib.fileSeek(handle, 6));
        assertEquals("world", read(handle, 64));
        FileLib.fileClose(handle);
        assertTrue(FileLib.fileRemove(path));
        assertFalse(new File(path).exists());

        // directoryCreate takes a relative name and resolves it under the app's "storage"
        // directory, not under the files directory.
        assertTrue(FileLib.directoryCreate("saves"));
        assertTrue(new File(GameLib.mActivity.getDir("storage", 0), "saves").isDirectory());
        assertTrue(FileLib.directoryRemove("saves"));
        assertEquals(GameLib.mActivity.getPackageResourcePath(), FileLib.getAppAPKPath());
    }

    @Test
    public void handlesAreOffsetAndZeroOnFailure() {
        // Opening a missing file for reading gives handle 0.
        assertEquals(0, FileLib.fileOpen(path + ".missing", READ));
        int first = FileLib.fileOpen(path, CREATE);
        int second = FileLib.fileOpen(path + "2", CREATE);
        assertTrue(first > 10000);
        assertEquals(first + 1, second);
        // Once a handle is closed, the calls on it return 0 or false instead of throwing.
        FileLib.fileClose(first);
        assertEquals(0, FileLib.fileWrite(first, "x".getBytes()));
        assertEquals(0, FileLib.fileGetSize(first));
        assertFalse(FileLib.fileSeek(first, 0));
        FileLib.fileClose(second);
    }

    @Test
    public void createTruncatesAndReadCannotWrite() {
        // Create truncates: "long content" rewritten with "new" reads back as just "new". A write
        // through a read handle returns 0 and leaves the file as it is.
        int handle = FileLib.fileOpen(path, CREATE);
        FileLib.fileWrite(handle, "long content".getBytes());
        FileLib.fileClose(handle);
        handle = FileLib.fileOpen(path, CREATE);
        FileLib.fileWrite(handle, "new".getBytes());
        FileLib.fileClose(handle);
        handle = FileLib.fileOpen(path, READ);
        assertEquals(0, FileLib.fileWrite(handle, "x".getBytes()));
        assertEquals("new", read(handle, 64));
        FileLib.fileClose(handle);
    }

    @Test
    public void opensAssetsBothWays() throws Exception {
        // The asset's 251 bytes are read straight from AssetManager to compare against. The
        // 512-byte buffer is larger than the file, so fileRead must stop at 251.
        byte[] logo = new byte[251];
        try (InputStream in = GameLib.mActivity.getAssets().open("logos/1-red-2s.png")) {
            assertEquals(251, in.read(logo));
        }
        int handle = FileLib.fileOpen("logos/1-red-2s.png", READ);
        assertEquals(251, FileLib.fileGetSize(handle));
        byte[] data = new byte[512];
        assertEquals(251, FileLib.fileRead(handle, data));
        assertArrayEquals(logo, Arrays.copyOf(data, 251));
        FileLib.fileClose(handle);

        // A second asset is opened through the same path by its plain name, and its text must come
        // back whole.
        handle = FileLib.fileOpen("compressed.txt", READ);
        assertEquals("a compressed asset\n", read(handle, 64));
        FileLib.fileClose(handle);
    }

    @Test
    public void dataPapFallsBackToTheExpansionFile() throws Exception {
        // The expansion file is looked for only on external storage, so the shadow reports that
        // storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The expansion list is replaced by one entry. Its getFilePath says where the file is
        // expected, and the test writes four bytes there.
        FileLib.mExpansionFiles = new FileLib.ExpansionFile[] { new FileLib.ExpansionFile(true, 5, 4) };
        File obb = new File(FileLib.mExpansionFiles[0].getFilePath());
        obb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write("pack".getBytes());
        }
        // data.pap is not found on its own path, so opening it returns the expansion file's
        // content.
        int handle = FileLib.fileOpen("data.pap", READ);
        assertEquals("pack", read(handle, 64));
        FileLib.fileClose(handle);
    }
}

// Stand-in for kerkee's KCAssistant: copies the H5 pages shipped in assets/html into the web root.
package com.kercer.kerkeesdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.kercer.kerkee.webview.KCWebPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KCAssistant {

    public static void init(Context context) {
        try {
            copy(context.getAssets(), "html", new File(new KCWebPath(context).getResRootPath()));
        } catch (IOException e) {
            Log.e("KCAssistant", "cannot copy the H5 pages", e);
        }
    }

    /** A name listed may lie several folders down (Robolectric lists every file below a folder). */
    private static void copy(AssetManager assets, String path, File dest) throws IOException {
        for (String name : assets.list(path)) {
            String child = path + "/" + name;
            File file = new File(dest, name);
            if (assets.list(child).length > 0) {
                copy(assets, child, file);
                continue;
            }
            file.getParentFile().mkdirs();
            InputStream in = assets.open(child);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        }
    }
}

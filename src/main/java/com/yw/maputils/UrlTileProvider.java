/*
 * Supplies tile images to an AMap tile overlay, reading a disk cache first and the tile server
 * otherwise. getTile builds a file path from zoom, x and y. A cached tile is read back from that
 * path. On a miss, getTileUrl builds the address, and the downloaded bytes are written to that
 * path. A reply other than 200, or any I/O error, yields NO_TILE, and cached tiles are never
 * expired.
 */
package com.yw.maputils;

import android.content.Context;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tiles of a web tile server for an AMap tile overlay. In the URL template "{$s}" is the server
 * number, spread over the given count of servers by x and y, and the three %d are x, y and zoom.
 * Each fetched tile is kept in the app's cache folder under the provider's name.
 */
public class UrlTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;
    private final File cacheDir;
    private final String urlTemplate;
    private final int serverCount;

    public UrlTileProvider(Context context, String name, String urlTemplate, int serverCount) {
        this.cacheDir = new File(context.getCacheDir(), name);
        this.urlTemplate = urlTemplate;
        this.serverCount = serverCount;
    }

    private String getTileUrl(int x, int y, int zoom) {
        // Spreads tiles across the servers. For example, x 5, y 3 and a count of 4 give server
        // (5+3)%4 = 0. A count below 1 is taken as 1, which avoids division by zero.
        String server = String.valueOf((x + y) % Math.max(1, serverCount));
        // {$s} is replaced before formatting so that String.format never sees it. The %d values
        // are filled in the order x, y, zoom.
        return String.format(urlTemplate.replace("{$s}", server), x, y, zoom);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // The cache path is zoom/x/y under the provider's own folder, so providers with different
        // names never share tiles.
        File file = new File(cacheDir, zoom + "/" + x + "/" + y);
        try {
            byte[] data;
            if (file.exists()) {
                data = readAll(new FileInputStream(file));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(getTileUrl(x, y, zoom)).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A failed reply is not cached, so the tile is requested again next time.
                    return NO_TILE;
                }
                data = readAll(connection.getInputStream());
                // Creates the zoom and x folders the first time they are needed.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            }
            return new Tile(TILE_SIZE, TILE_SIZE, data);
        } catch (IOException e) {
            e.printStackTrace();
            return NO_TILE;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public int getTileWidth() {
        return TILE_SIZE;
    }

    @Override
    public int getTileHeight() {
        return TILE_SIZE;
    }
}

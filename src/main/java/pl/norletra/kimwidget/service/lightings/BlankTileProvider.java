/*
 * Supplies map tiles for a tile overlay; every requested tile, whatever its x, y and zoom, is the
 * same drawable resource re-encoded as a PNG at full quality, so the overlay covers the map with
 * one repeated image.
 */
package pl.norletra.kimwidget.service.lightings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

import pl.norletra.kimwidget.R;

class BlankTileProvider implements TileProvider {

    final LightningsWidget widget;

    BlankTileProvider(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // The resource is decoded and compressed again on every call; no bitmap or byte array is
        // kept between tiles.
        Bitmap image = BitmapFactory.decodeResource(widget.context.getResources(),
                R.drawable.tlo);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] blankBitmapData = stream.toByteArray();
        return new Tile(image.getWidth(), image.getHeight(), blankBitmapData);
    }
}

// Stand-in for the image library's image view (Fresco): not served by any registry.
// Shows its controller's image: a res:/// URI as that resource, any other URL loaded off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.d;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private d controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public d getController() {
        return controller;
    }

    public void setController(final d controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        if (!controller.d_3) {
            setImageDrawable(null);
        }
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                Log.w("SimpleDraweeView", "Cannot load " + controller.uri, e);
            }
        }).start();
    }
}

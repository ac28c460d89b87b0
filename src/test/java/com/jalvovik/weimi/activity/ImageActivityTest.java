/*
 * Checks the two sources ImageActivity shows from. One is an unsent chat photo, opened through
 * ChatAdapter from its local file. The other is a feed photo fetched from the test API server by
 * URL. The displayed bitmap is read from the activity's content view and compared by width with
 * the size of the generated PNG, so each case can tell which image ended up shown.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.adapter.ChatAdapter;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** The viewer shows a chat's unsent photo from its file, and a feed's or album's photo from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageActivityTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void unsentChatPhotoOpensFromItsFile() throws Exception {
		User me = new User();
		me.id = "1";
		Chat chat = new Chat();
		chat.type = 2;
		chat.user = me;
		// The chat's user is the same record given to the adapter as its second user. temp points
		// at a local PNG that is 48 pixels wide.
		chat.temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unsent.png");
		try (FileOutputStream out = new FileOutputStream(chat.temp)) {
			out.write(png(48));
		}
		ChatAdapter adapter = new ChatAdapter(new User(), me);
		adapter.list = new ArrayList<Chat>();
		adapter.list.add(chat);
		adapter.notifyDataSetChanged();
		Activity chatScreen = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter's row is created with a ListView parent on a bare activity. Clicking its
		// image starts the viewer from that activity.
		adapter.getView(0, null, new ListView(chatScreen)).findViewById(R.id.imageView).performClick();

		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(chatScreen).getNextStartedActivity()).setup().get();
		// The server holds no files in this case, so a width of 48 shows the picture came from the
		// temp file.
		assertEquals(48, shown(viewer).getWidth());
	}

	@Test
	public void feedPhotoIsLoadedFromTheServer() throws Exception {
		server.state.files.put("small.png", png(8));
		server.state.files.put("big.png", png(64));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
				.putExtra(ImageActivity.KEY_IMAGE, server.state.baseUrl + "/files/small.png")
				.putExtra(ImageActivity.KEY_IMAGE_BIG, server.state.baseUrl + "/files/big.png");
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		// Both URLs are given, and the wait ends only when the 64-pixel big image is displayed.
		TestSupport.await(() -> shown(viewer) != null && shown(viewer).getWidth() == 64);
	}

	/** The bitmap the viewer's content shows, or null. */
	private static Bitmap shown(Activity viewer) {
		// The content root's first child is cast to ImageView. Any drawable that is not a
		// BitmapDrawable, including none at all, gives null.
		View content = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		return ((ImageView) content).getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) ((ImageView) content).getDrawable()).getBitmap() : null;
	}

	private static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a black RGB square of the given size as PNG bytes; for example, png(8) yields an
		// 8×8 image.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}

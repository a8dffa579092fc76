package com.mirenor.Mirenor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game2.TileView2;
import com.mirenor.playlive.BoardTile;

/**
 * The start: does the user's part, with Phone doing the phone's. It starts the game server stand-in, starts the
 * launcher activity that the manifest names, as a phone's launcher would, then carries out the steps of -Dapp.steps,
 * separated by ';': "tap NAME" (a view by id name, else by its text), "type NAME TEXT", "done NAME" and "enter NAME"
 * (the keyboard's Done and Enter on a field), "hold NAME" (a long press), "drag NAME DX DY" (a finger moved by DX, DY
 * pixels), "place LETTER COL ROW" (the rack's tile with that letter dragged to the board's cell, 0 to 14 from the top
 * left), "back", "wait SECONDS"; -Dapp.seed=N deals the stand-in's tiles from seed N. After
 * each step it prints the resumed activity and the texts on screen, and writes target/app-run/N-step.png.
 * Run: mvn -q test -Dtest=AppRun -Dapp.steps="wait 3;tap Play offline"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
	private final Phone phone = new Phone();
	private int step;

	@Test
	public void run() throws Exception {
		server.GameServer.start();
		if (System.getProperty("app.seed") != null) { // the stand-in deals its tiles from this seed, so the racks repeat
			server.Game.RANDOM.setSeed(Long.getLong("app.seed"));
		}
		phone.launch();
		show("start");
		String steps = System.getProperty("app.steps", "");
		for (String s : steps.split(";")) {
			s = s.trim();
			if (s.isEmpty()) continue;
			String[] p = s.split(" ", 2);
			switch (p[0]) {
				case "tap": phone.tap(p[1]); break;
				case "type": String[] q = p[1].split(" ", 2); phone.type(q[0], q[1]); break;
				case "done": phone.done(phone.find(p[1])); break;
				case "enter": phone.enter(phone.find(p[1])); break;
				case "hold": phone.hold(phone.find(p[1])); break;
				case "drag": q = p[1].split(" (?=[^ ]+( [^ ]+)?$)"); phone.drag(phone.find(q[0]), Float.parseFloat(q[1]), Float.parseFloat(q[2])); break;
				case "place": q = p[1].split(" "); phone.place(tile(q[0].charAt(0)), phone.find("gbbrdlyot1"), Integer.parseInt(q[1]), Integer.parseInt(q[2])); break;
				case "back": phone.back(); break;
				case "wait": break;
				default: throw new IllegalArgumentException("unknown step: " + s);
			}
			phone.settle(p[0].equals("wait") ? Double.parseDouble(p[1]) : 0.5);
			show(s);
		}
	}

	/** The tile with this letter on the rack (of either board), as the user picks it. */
	private View tile(char letter) {
		ViewGroup rack = (ViewGroup) phone.find("gbrcklyot");
		for (int i = 0; i < rack.getChildCount(); i++) {
			View t = rack.getChildAt(i);
			char c = t instanceof TileView2 ? ((TileView2) t).letter : t instanceof BoardTile ? ((BoardTile) t).letter : 0;
			if (Character.toUpperCase(c) == Character.toUpperCase(letter)) return t;
		}
		throw new IllegalStateException("no tile " + letter + " on the rack");
	}

	private void show(String what) throws Exception {
		step++;
		System.out.println("== " + step + " [" + what + "] " + (phone.top() == null ? "no activity" : phone.top().getClass().getSimpleName()));
		List<View> w = phone.windows();
		if (w.isEmpty()) return;
		View base = w.get(0);
		Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (View v : w) {
			System.out.println("   " + v.getClass().getSimpleName() + ":" + Phone.texts(v, true));
			int save = canvas.save();
			canvas.translate((base.getWidth() - v.getWidth()) / 2f, (base.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
		File dir = new File("target/app-run");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, step + "-step.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

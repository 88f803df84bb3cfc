/*
 * Animates falling leaves and flying bats over a 765x503 area at a caller-given offset. Each draw
 * call measures the seconds since the previous call, advances every bat and then every leaf by
 * that amount, and draws each sprite centred on its position inside a clip rectangle that is reset
 * afterwards. Both inner classes share the outer Random and sprite arrays, and spawn picks frames
 * with nextInt, so neither array may be empty.
 */
package com.client;

import java.util.Random;

final class LoginScreenEffects {
	private static final int WIDTH = 765;
	private static final int HEIGHT = 503;
	private static final int LEAF_COUNT = 14;
	private static final int BAT_COUNT = 3;
	private static final long BAT_FLAP_MS = 140L;

	private final Random random = new Random();
	private final Leaf[] leaves = new Leaf[LEAF_COUNT];
	private final Bat[] bats = new Bat[BAT_COUNT];
	private final Sprite[] leafSprites;
	private final Sprite[] batFrames;
	private long lastNanos;

	LoginScreenEffects(Sprite[] leafSprites, Sprite[] batFrames) {
		this.leafSprites = leafSprites;
		this.batFrames = batFrames;
		for (int i = 0; i < LEAF_COUNT; i++) {
			leaves[i] = new Leaf();
			// Start leaves at random heights so the first frame is already filled.
			leaves[i].spawn(random.nextFloat() * HEIGHT);
		}
		for (int i = 0; i < BAT_COUNT; i++) {
			bats[i] = new Bat();
			bats[i].spawn();
		}
	}

	void draw(int offsetX, int offsetY) {
		long now = System.nanoTime();
		// 0 on the first call; a 16 ms gap gives 0.016, while a 2 s stall is capped at 0.1 so
		// nothing jumps.
		float delta = lastNanos == 0L ? 0F : Math.min(0.1F, (now - lastNanos) / 1_000_000_000F);
		lastNanos = now;

		Rasterizer2D.setDrawingArea(offsetY + HEIGHT, offsetX, offsetX + WIDTH, offsetY);

		for (Bat bat : bats) {
			bat.update(delta);
			// The frame steps every 140 ms of wall time, shifted per bat: at 1400 ms with 4 frames
			// and offset 1, (10 + 1) % 4 gives frame 3.
			Sprite sprite = batFrames[(int) ((System.currentTimeMillis() / BAT_FLAP_MS + bat.flapOffset)
					% batFrames.length)];
			sprite.drawAdvancedSprite((int) bat.x + offsetX - sprite.myWidth / 2,
					(int) bat.drawY() + offsetY - sprite.myHeight / 2);
		}

		for (Leaf leaf : leaves) {
			leaf.update(delta);
			Sprite sprite = leafSprites[leaf.sprite];
			sprite.drawAdvancedSprite((int) leaf.drawX() + offsetX - sprite.myWidth / 2,
					(int) leaf.y + offsetY - sprite.myHeight / 2);
		}

		Rasterizer2D.defaultDrawingAreaSize();
	}

	private final class Leaf {
		float x;
		float y;
		float fallSpeed;
		float swayAmount;
		float swaySpeed;
		float swayPhase;
		int sprite;

		void spawn(float startY) {
			x = random.nextFloat() * WIDTH;
			y = startY;
			fallSpeed = 18F + random.nextFloat() * 22F;
			swayAmount = 8F + random.nextFloat() * 18F;
			swaySpeed = 0.8F + random.nextFloat() * 1.2F;
			swayPhase = random.nextFloat() * 6.28F;
			sprite = random.nextInt(leafSprites.length);
		}

		void update(float delta) {
			y += fallSpeed * delta;
			swayPhase += swaySpeed * delta;
			if (y > HEIGHT + 20) {
				spawn(-20F);
			}
		}

		float drawX() {
			return x + (float) Math.sin(swayPhase) * swayAmount;
		}
	}

	private final class Bat {
		float x;
		float y;
		float speed;
		float bobPhase;
		float waitSeconds;
		int flapOffset;

		void spawn() {
			boolean left = random.nextBoolean();
			x = left ? -40F : WIDTH + 40F;
			y = 30F + random.nextFloat() * 130F;
			speed = (45F + random.nextFloat() * 45F) * (left ? 1 : -1);
			bobPhase = random.nextFloat() * 6.28F;
			waitSeconds = random.nextFloat() * 6F;
			flapOffset = random.nextInt(batFrames.length);
		}

		void update(float delta) {
			if (waitSeconds > 0F) {
				waitSeconds -= delta;
				return;
			}

			x += speed * delta;
			bobPhase += delta * 3F;
			// The 60-pixel exit margin lies beyond the 40-pixel spawn point, so a fresh bat is not
			// respawned at once.
			if (x < -60F || x > WIDTH + 60F) {
				spawn();
			}
		}

		float drawY() {
			return y + (float) Math.sin(bobPhase) * 8F;
		}
	}
}

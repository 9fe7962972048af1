/**
 * Keeps a scene's object records and the live actors built from them, and moves the camera over
 * the level. load splits a byte blob into 19-byte records, fixes each record's byte offset and a
 * visibility box, and keeps three copies of the data: base, live and backup. Actors come from a
 * fixed pool of 120 and fill slots when their box meets the screen; tick updates them and then
 * steers the camera toward a target. slots[0] is treated as the player throughout, and all state
 * is static, so there is one scene at a time.
 */
public final class SceneManager {
	static int cameraX = 0;
	static int cameraY = 0;
	private static int poolSize = 120;
	/**
	 * Parallel pool arrays: poolKeys holds the slot index an entry serves, or -1, and poolUsed
	 * marks it taken. The arrays start filled with nulls, so the constructor must run before
	 * spawnObject can hand out an entry.
	 */
	private static Actor[] pool = new Actor[poolSize];
	private static short[] poolKeys = new short[poolSize];
	private static boolean[] poolUsed = new boolean[poolSize];
	/**
	 * One entry per record, null until spawned; indexes 0 and 1 always get their own Actor in
	 * load.
	 */
	static Actor[] slots;
	private static Actor player = new Actor();
	static int count;
	static SpriteFrames[] groups;
	private static byte[] liveData;
	private static byte[] baseData;
	private static byte[] backupData;
	private static int[] offsets;
	/**
	 * Per record {minX, minY, maxX, maxY}, in pixels, used by isVisible.
	 */
	private static int[][] bounds;
	private static int shakeX;
	private static int shakeY;
	public static int[] objectIds = new int[poolSize];
	public static int objectCount = 0;
	private static boolean locked = false;
	private static int lastX;
	private static int lastY;
	static int limitLeft;
	static int limitRight;

	public SceneManager() {
		for (int i = 0; i < poolSize; ++i) {
			pool[i] = new Actor();
			poolKeys[i] = -1;
			poolUsed[i] = false;
		}
	}

	/**
	 * Takes the first free pool entry, tags it with the slot, resets it and loads it from the
	 * record's bytes. If all 120 entries are taken it returns null and the slot stays empty, so
	 * tick tries again on later frames.
	 */
	private static Actor spawnObject(int slotIndex) {
		Actor found = null;

		for (int i = 0; i < poolSize; ++i) {
			if (!poolUsed[i]) {
				poolKeys[i] = (short) slotIndex;
				poolUsed[i] = true;
				pool[i].reset();
				found = pool[i];
				break;
			}
		}

		if (found == null) {
			return null;
		}

		Actor actor;
		slots[slotIndex] = actor = found;
		actor.load(liveData, offsets[slotIndex]);
		return actor;
	}

	/**
	 * Drops every group's image and every phase-0 actor past slot 1. Slots 0 and 1, and the
	 * phase-1 actors that load creates, keep their objects. Then it marks the whole pool free.
	 */
	public static void releaseAll() {
		int i;
		if (groups != null) {
			for (i = 0; i < groups.length; ++i) {
				groups[i].image = null;
			}
		}

		if (slots != null) {
			for (i = 0; i < count; ++i) {
				if (slots[i] != null && i > 1 && slots[i].phase == 0) {
					slots[i] = null;
				}
			}
		}

		for (i = 0; i < poolSize; ++i) {
			poolKeys[i] = -1;
			poolUsed[i] = false;
		}

	}

	/**
	 * Order matters. First live and backup are restored from base, so that the actors reloaded
	 * next read fresh records. Then visible empty slots are spawned, and the camera snaps to slot
	 * 0 at the end.
	 */
	public final void updateAll() {
		int i;
		for (i = 0; i < groups.length; ++i) {
			groups[i].selectImage();
		}

		player.reset();
		slots[0].reset();
		System.arraycopy(baseData, 0, liveData, 0, baseData.length);
		System.arraycopy(baseData, 0, backupData, 0, baseData.length);

		for (i = 0; i < count; ++i) {
			Actor actor;
			if ((actor = slots[i]) != null) {
				actor.load(liveData, offsets[i]);
			}
		}

		for (i = 0; i < count; ++i) {
			if (isVisible(cameraX, cameraY, i) && slots[i] == null) {
				spawnObject(i);
			}
		}

		moveCamera(true, slots[0]);
	}

	/**
	 * Any bytes past the last whole 19-byte record are ignored, and the result is always 0.
	 */
	public static int load(byte[] data, int length) {
		baseData = new byte[length];
		backupData = new byte[length];
		liveData = new byte[length];
		System.arraycopy(data, 0, liveData, 0, length);
		System.arraycopy(liveData, 0, baseData, 0, length);
		// each object record is 19 bytes long
		count = length / 19;
		offsets = new int[count];
		bounds = new int[count][];
		slots = new Actor[count];
		objectIds = new int[count];
		int offset = 0;

		for (int i = 0; i < count; ++i) {
			offsets[i] = offset;
			// Slots 0 and 1 and records whose first byte is one of the listed codes get a fixed
			// Actor. Those with phase 1 survive releaseAll and reset, which clear only phase-0
			// slots.
			if (i <= 1) {
				slots[i] = new Actor();
			} else if (liveData[i * 19] == 7 || liveData[i * 19] == 25
					|| liveData[i * 19] == 1 || liveData[i * 19] == 98
					|| liveData[i * 19] == 97) {
				slots[i] = new Actor();
				slots[i].phase = 1;
			}

			bounds[i] = new int[4];
			// The box is the record's shorts at +7 and +9, widened by 150 on each side. For
			// example, x 400 and y 200 give {250, 50, 550, 350}.
			bounds[i][0] = Game.readShortAt(liveData, offset + 7) - 150;
			bounds[i][1] = Game.readShortAt(liveData, offset + 9) - 150;
			bounds[i][2] = Game.readShortAt(liveData, offset + 7) + 150;
			bounds[i][3] = Game.readShortAt(liveData, offset + 9) + 150;
			objectIds[objectCount] = liveData[offset];
			++objectCount;
			offset += 19;
		}

		return 0;
	}

	public static void renderAll() {
		int[] order = new int[20];

		int i;
		Actor actor;
		// Draws from the highest slot down, so lower slots are painted last and appear on top;
		// only actors with flags[3] set are drawn.
		for (i = count - 1; i >= 0; --i) {
			if ((actor = slots[i]) != null && actor.flags[3]) {
				actor.draw(cameraX, cameraY);
			}
		}

		for (i = 1; i < order.length; ++i) {
			if (order[i - 1] != 0
					&& (actor = slots[order[i - 1]]) != null
					&& actor.flags[3]) {
				actor.draw(cameraX, cameraY);
			}
		}

		Game.g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/**
	 * Slot 28 always counts as visible. Otherwise the result is false only when the screen lies
	 * wholly to one side of the box. For example, viewX 600 against maxX 550 gives false.
	 */
	private static boolean isVisible(int viewX, int viewY, int slotIndex) {
		return slotIndex == 28 ? true : (viewX > bounds[slotIndex][2]
				|| viewY > bounds[slotIndex][3]
				|| viewX + Game.screenWidth < bounds[slotIndex][0]
				|| viewY + Game.screenHeight < bounds[slotIndex][1] ? false : true);
	}

	/**
	 * Searches from the highest slot down and returns the first colliding match. && binds tighter
	 * than ||, so kinds 12 and 14 match only when params[1] is 0; the other listed kinds match
	 * whatever their params.
	 */
	static Actor findTarget(Actor source) {
		for (int i = count - 1; i >= 0; --i) {
			Actor candidate;
			if ((candidate = slots[i]) != null
					&& candidate.flags[3]
					&& candidate != source
					&& (candidate.kind <= 1
							|| candidate.kind == 12 && candidate.params[1] == 0
							|| candidate.kind == 2 || candidate.kind == 3
							|| candidate.kind == 15 || candidate.kind == 14
							&& candidate.params[1] == 0 || candidate.kind == 13
							|| candidate.kind == 11 || candidate.kind == 31)
					&& source.collidesWith(candidate)) {
				return candidate;
			}
		}

		return null;
	}

	public final void tick() {
		int i;
		Actor actor;
		// Spawning and updating share one reverse pass, so an actor spawned here is updated in the
		// same frame.
		for (i = count - 1; i >= 0; --i) {
			actor = slots[i];
			if (isVisible(cameraX, cameraY, i) && actor == null) {
				actor = spawnObject(i);
			}

			if (actor != null) {
				actor.update();
			}
		}

		if (!Game.inBattle) {
			moveCamera(false, slots[Game.cameraTarget]);
		} else if (Game.battleStep == 3) {
			if (++Game.battleTimer > 20) {
				Game.battleStep++;
				Game.battleTimer = 0;
				return;
			}
		} else if (Game.battleStep == 5) {
			if (++Game.battleTimer > 20) {
				Game.battleStep++;
				Game.battleTimer = 0;
				return;
			}
		} else if (Game.battleStep == 7 && ++Game.battleTimer == 8) {
			slots[0].setKind(3, 0, true);
		}

	}

	public static boolean isFree(int id) {
		for (int i = 0; i < count; ++i) {
			if (objectIds[i] == id) {
				return false;
			}
		}

		return true;
	}

	/**
	 * When the gap fits within the speed, the whole gap is returned. Otherwise it returns a small
	 * step sized by the gap, plus the speed when the speed points the same way. For example,
	 * distance 20 with speed 3 becomes 17, which is banded to 4, and adding the speed gives 7.
	 * Distance -5 with speed 0 gives -2.
	 */
	private static int clampStep(int distance, int speed) {
		if (Math.abs(distance) > Math.abs(speed)) {
			if (speed != 0 && distance / speed > 0) {
				distance -= speed;
			}

			if (distance > 0) {
				if (distance < 3) {
					distance = 1;
				} else if (distance < 8) {
					distance = 2;
				} else if (distance < 32) {
					distance = 4;
				} else {
					distance = 10;
				}

				if (speed > 0) {
					distance += speed;
				}
			} else {
				if (distance > -2) {
					distance = -1;
				} else if (distance > -8) {
					distance = -2;
				} else if (distance > -32) {
					distance = -4;
				} else {
					distance = -10;
				}

				if (speed < 0) {
					distance += speed;
				}
			}
		}

		return distance;
	}

	static void reset(boolean full) {
		// Restores from backupData, not baseData. Each phase-0 actor past slot 1 is dropped, and
		// every pool entry keyed to that slot is freed.
		System.arraycopy(backupData, 0, liveData, 0, liveData.length);

		for (int i = 0; i < count; ++i) {
			if (slots[i] != null && !slots[i].equals(slots)
					&& i > 1 && slots[i].phase == 0) {
				slots[i] = null;
				for (int j = 0; j < poolSize; ++j) {
					if (poolKeys[j] == i) {
						poolUsed[j] = false;
					}
				}
			}
		}

		if (player != null) {
			player.flags[3] = false;
		}

	}

	/**
	 * Positions are 8.8 fixed point, so >>8 gives pixels. Kinds below 8, kinds 17 and 18, and
	 * kinds 12, 22 and 24 add the target's camera lead. Other kinds are centred on exactly. Snap
	 * jumps the whole way and sets mapDirty; otherwise clampStep eases the camera over.
	 */
	private static void moveCamera(boolean snap, Actor target) {
		int deltaX = 0;
		int deltaY = 0;
		int centerX = (target.xPos >> 8) - (Game.screenWidth >> 1);
		int centerY = (target.yPos >> 8) - (Game.screenHeight >> 1);
		if (target.kind >= 8 && target.kind != 17 && target.kind != 18) {
			if (target.kind == 12 || target.kind == 24 || target.kind == 22) {
				deltaX = centerX + (target.cameraLeadX - cameraX);
				deltaY = centerY + (target.cameraLeadY - cameraY);
			} else {
				deltaX = centerX - cameraX;
				deltaY = centerY - cameraY;
			}
		} else {
			deltaX = centerX + (target.cameraLeadX - cameraX);
			deltaY = centerY + (target.cameraLeadY - cameraY);
		}

		if (snap) {
			Game.mapDirty = true;
			cameraX += deltaX;
			cameraY += deltaY;
		} else {
			int stepX = clampStep(deltaX, target.xSpeed >> 8);
			int stepY = clampStep(deltaY, target.ySpeed >> 8);
			cameraY += stepY;
			cameraX += stepX;
			if (shakeX > 0) {
				--shakeX;
			}

			if (shakeY > 0) {
				--shakeY;
			}
		}

		if (cameraX < 0) {
			cameraX = 0;
		}

		// 4096 is 16<<8, so the player is kept at least 16 pixels from the left edge.
		if (slots[0].xPos >> 8 < 16) {
			slots[0].xPos = 4096;
		}

		// The camera stops at the map's right edge, and the player is then held 24 pixels inside
		// the screen's right edge.
		if (cameraX > Game.tileCols[0] * Game.tileWidth - Game.screenWidth) {
			cameraX = Game.tileCols[0] * Game.tileWidth - Game.screenWidth;
			if (slots[0].xPos >> 8 > cameraX + Game.screenWidth - 24) {
				slots[0].xPos = cameraX + Game.screenWidth - 24 << 8;
			}
		}

		if (cameraY < 0) {
			cameraY = 0;
		}

		if (cameraY > Game.tileRows[0] * Game.tileHeight - Game.screenHeight) {
			cameraY = Game.tileRows[0] * Game.tileHeight - Game.screenHeight;
			// When the player falls more than 64 pixels below the map, playerStats[1] loses a
			// tenth of playerStats[2]. The game ends at zero or below; otherwise the player
			// respawns.
			if ((slots[0].yPos >> 8) - 64 > Game.tileRows[0] * Game.tileHeight) {
				Game.playerStats[1] -= Game.playerStats[2] / 10;
				if (Game.playerStats[1] <= 0) {
					Game.endGame();
				} else {
					slots[0].xPos = Game.respawnX;
					slots[0].yPos = Game.respawnY;
				}
			}
		}

		// cameraMoved reports whether the camera position changed since the last call.
		if (lastX == cameraX && lastY == cameraY) {
			Game.cameraMoved = false;
		} else {
			Game.cameraMoved = true;

			lastX = cameraX;
			lastY = cameraY;
		}
	}

	public static void resetCamera() {
		limitLeft = 0;
		limitRight = Game.tileCols[0] * Game.tileWidth - Game.screenWidth;
		locked = false;
	}
}

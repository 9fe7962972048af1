/*
 * Holds one sprite sheet's frame tables and its Image. selectImage binds the image from a shared
 * Game field chosen by imageIndex, and getEntry looks up frame entries after checking their range.
 */
import javax.microedition.lcdui.Image;

public final class SpriteFrames {
	byte[][] frameTable;
	byte[] rawBytes;
	/* Per-frame entries; getEntry reads every second byte of a row. */
	byte[][] frameData;
	byte[] frameCounts;
	Image image;
	byte[] extraBytes;
	int imageIndex;
	byte[] paletteBytes;
	short[] shortValues;


	public SpriteFrames() {
		// -1 matches no case in selectImage, so the image is left as it is until an index is set.
		imageIndex = -1;
	}

	final boolean selectImage() {

		switch (imageIndex) {
		case 0:
			image = Game.people1;
			break;

		case 1:
			image = Game.ceo;
			break;

		case 2:
			image = Game.people2;
			break;

		case 3:
			image = Game.people3;
			break;

		case 4:
			image = Game.drug;
			break;

		case 5:
			image = Game.npc1;
			break;

		case 6:
			image = Game.npc2;
			break;

		case 7:
			image = Game.npc3;
			break;

		case 8:
			image = Game.npcBoss;
			break;

		case 9:
			image = Game.npcBoss1;
			break;
		}
		return true;
	}

	/**
	 * Returns -1 when frameId is outside frameCounts, or when pageId is not below that frame's
	 * count. For example, pageId 3 reads frameData[frameId][6].
	 */
	public final int getEntry(int frameId, int pageId) {
		if (frameId < 0 || frameId >= frameCounts.length) {
			return -1;
		}
		if (pageId < 0 || pageId >= frameCounts[frameId]) {
			return -1;
		}
		// The byte is sign-extended, so stored values above 127 come back negative.
		return frameData[frameId][pageId << 1];
	}
}

/**
 * Models one scene object whose behaviour depends on kind. The actor in slot 0 is the player and
 * reads key bits from Game. Other kinds act as hostile walkers, a pair of kinds (8 and 9) that
 * swap into each other, pickups, and trigger markers that read and write Game and SceneManager
 * statics. load fills an actor from a 19-byte level record. update moves it through the tile map
 * in sub-steps and then runs the state machine for its kind, and draw renders the current frame's
 * pieces, floating numbers and a strike animation before stepping the animation. Positions and
 * speeds are 8.8 fixed point, so sheet must be set by load or setKind before update or draw, and
 * the state machines depend on draw setting frameEnded.
 */
public final class Actor {
    /**
     * Sprite group taken from SceneManager.groups[kind]. It supplies frame pieces, per-state frame
     * lists and durations, four speed values per state, and eight box bytes per frame.
     */
    private SpriteFrames sheet;
    /**
     * flags[0] mirrors the sprite horizontally and negates horizontal speeds and boxes, and
     * flags[1] does the same vertically. flags[3] is the active bit: update returns false while it
     * is clear. Triggers clear flags[2] together with flags[3].
     */
    public boolean flags[];
    /**
     * Body box in pixels relative to the position, as left, top, right, bottom. computeBounds
     * refills it on every state or facing change.
     */
    private int bounds[];
    /**
     * Fixed point with 8 fractional bits, so the pixel is xPos >> 8; for example 25600 is pixel
     * 100. yPos uses the same scale.
     */
    public int xPos;
    public int yPos;
    /**
     * Added to the position each update in the same fixed point, so 256 moves one pixel per tick.
     * setState reloads it from the sheet.
     */
    public int xSpeed;
    public int ySpeed;
    /**
     * Sheet frame currently shown. -1 means nothing to show, and both update and advanceFrame then
     * do nothing.
     */
    private int frameIndex;
    /**
     * Ticks the current frame has been shown. It is reset to 0 on every frame change, and a
     * negative value freezes the animation.
     */
    private byte frameTick;
    /**
     * Selects both the animation row in the sheet and the branch of the kind's state machine. -1
     * hides the actor.
     */
    private int state = 1;
    /**
     * Position inside the current state's frame list. When it wraps to 0, frameEnded is set.
     */
    private int frameCounter;
    /**
     * Picks the sprite group and the behaviour branch in update, draw, attack and the collision
     * probes. setKind also mirrors it into SceneManager.objectIds.
     */
    public int kind;
    /**
     * Values from the level record: params[0] and params[1] are signed bytes, params[2] and
     * params[3] are shorts. Markers use them as dialog, stage, target slot and position arguments.
     * For stat-bearing kinds, load overwrites params[3] with the rolled level.
     */
    public int params[];
    /**
     * Added to xSpeed after each movement step. Like the speed, its sign follows flags[0]. A
     * landing clears yAccel until the next setState reloads it.
     */
    private int xAccel;
    private int yAccel;
    /**
     * Shared counter with different uses per branch: the held-key count for the player's state 0,
     * the delay for a camera hand-back, and the pause between close-range attack rolls.
     */
    private int stateTimer;
    private boolean looped;
    /**
     * Set by advanceFrame when the state's frame list wraps, and cleared only by setState. Many
     * states wait on it to chain into the next state.
     */
    private boolean frameEnded;
    private int hitTimer;
    /**
     * Public offset whose sign follows flags[0]: 44 or -44. This class only sets it.
     */
    public int cameraLeadX = 44;
    public int cameraLeadY = -34;
    /**
     * Scratch box filled on the other actor by collidesWith. It holds the second four box bytes of
     * that actor's frame.
     */
    private int tempBounds[];
    public int phase;
    private boolean checked = false;
    public boolean freezeFlag = false;
    /**
     * Counts update ticks before a hostile actor turns a pause into walking (more than 6) or into
     * a roll for an attack (more than 10).
     */
    private int actionTimer;
    /**
     * Index of this actor in SceneManager.slots. It also indexes SceneManager.objectIds, and
     * damagePlayer uses it as the attacker slot.
     */
    public int slot;
    /**
     * Set in kind 2 state 0 when the act key comes again. At the end of the animation it routes to
     * state 2 instead of back to kind 0.
     */
    private boolean turning;
    /**
     * Combat numbers set in load. stats[0] is the rolled level and scales experience. stats[1]
     * falls with each hit, and at 0 or below the actor dies. damagePlayer subtracts
     * Game.playerStats[6] from stats[2], and attack subtracts stats[3] from the incoming hit.
     */
    private int stats[] = new int[4];
    /**
     * Allows one attack per chain of states 2 to 4. It is set to 1 when the attack starts and
     * cleared only when state 5 ends.
     */
    private int attackPhase = 0;
    /**
     * Ticks during which attack and damagePlayer ignore new hits. update lowers it by one per
     * call, even for inactive actors.
     */
    private int cooldown;
    /**
     * Together with waitLimit, this makes a patrol timer. tickTimer reports true once every
     * waitLimit calls, and resetTimer picks a new limit.
     */
    private int waitTimer = 0;
    private int waitLimit = 0;
    /**
     * Patrol range in fixed point, read from the record. Movement and isAtBoundary use it only
     * when both limits are non-zero.
     */
    private int leftLimit;
    private int rightLimit;
    /**
     * The tile type found by the last probe in each direction, or -1 when no probe this tick
     * recorded one. The player branches read bottomTile to detect ground.
     */
    private int topTile;
    private int bottomTile;
    private int leftTile;
    private int rightTile;
    private boolean active = false;
    private int effects[] = new int[32];
    /**
     * Becomes true when a number is queued. draw scans effectData only while it is set.
     */
    private boolean effectsActive = false;
    // six ints per damage number: value, x, y, rise, style, velocity
    private int effectData[] = new int[102];
    /**
     * Strike animation parameters: [0] picks one of three strips, and [1] and [2] are the pixel
     * position of the hit actor.
     */
    private int targetInfo[] = new int[4];
    /**
     * While true, draw plays the strip chosen in targetInfo. It clears itself after a fixed number
     * of frames.
     */
    private boolean targeting;
    /**
     * Counts draws of the strike animation. Each strip frame lasts two draws.
     */
    private int effectFrame;

    /**
     * Only the four-slot arrays are allocated here. sheet stays null until load or setKind, so
     * draw and update must not run before one of them.
     */
    public Actor() {
        flags = new boolean[4];
        bounds = new int[4];
        tempBounds = new int[4];
        params = new int[4];
    }

    /**
     * Returns the actor to an empty state with no sheet and state -1. It leaves slot, params,
     * stats and the number queue as they were, so load or setKind must follow before the actor is
     * used again.
     */
    public final void reset() {
        sheet = null;
        xPos = 0;
        yPos = 0;
        xSpeed = 0;
        ySpeed = 0;
        xAccel = 0;
        yAccel = 0;
        stateTimer = 0;
        for (int i = 0; i < 4; i++) {
            flags[i] = false;
            bounds[i] = 0;
            tempBounds[i] = 0;
        }

        frameIndex = 0;
        frameTick = 0;
        state = -1;
        frameCounter = 0;
        kind = 0;
        actionTimer = -1;
        looped = false;
        frameEnded = false;
        hitTimer = 0;
    }

    /**
     * Reads a 19-byte record: kind, state, a flag byte, two unused bytes, params[0] and params[1],
     * then six shorts for x, y, left limit, right limit, params[2] and params[3]. It then rolls
     * stats for hostile kinds and applies the state. Slot 0 instead takes its position from
     * Game.drawPos, and exit markers may place the player next to them.
     */
    public final void load(byte buf[], int offset) {
        // Records are 19 bytes each, packed from offset 0, so offset 57 gives slot 3.
        slot = offset / 19;
        kind = buf[offset++];
        // The character codes 'b' and 'K' in the kind byte are remapped to kinds 5 and 8 before
        // the sheet lookup.
        if(kind=='b'){
        	kind=5;
        }
        if(kind=='K'){
        	kind=8;
        }
        System.out.println("a= "+kind);
        // The sheet must be chosen before setState, because setState reads frames and speeds from
        // it.
        sheet = SceneManager.groups[kind];
        state = buf[offset++];
        // The low four bits of the flag byte become flags[0] to flags[3]. A record whose bit 3 is
        // clear starts inactive.
        flags[0] = (buf[offset] & 1) != 0;
        flags[1] = (buf[offset] & 2) != 0;
        flags[2] = (buf[offset] & 4) != 0;
        flags[3] = (buf[offset] & 8) != 0;
        // The camera lead must match the facing, because setFacing only negates the current value.
        cameraLeadX = flags[0] ? -44 : 44;
        offset++;
        offset++;
        offset++;
        params[0] = buf[offset++];
        params[1] = buf[offset++];
        // The shorts are pixels; shifting by 8 gives fixed point, so 120 becomes 30720. The patrol
        // limits are scaled the same way.
        xPos = Game.readShortAt(buf, offset) << 8;
        offset += 2;
        yPos = Game.readShortAt(buf, offset) << 8;
        offset += 2;
        leftLimit = Game.readShortAt(buf, offset) << 8;
        offset += 2;
        rightLimit = Game.readShortAt(buf, offset) << 8;
        offset += 2;
        params[2] = Game.readShortAt(buf, offset);
        offset += 2;
        params[3] = Game.readShortAt(buf, offset);

        // The number queues are cleared because slot objects are reused between levels.
        for (int i = 0; i < effects.length; i++) {
            effects[i] = 0;
        }
        for (int j = 0; j < effectData.length; j++) {
            effectData[j] = 0;
        }
        // Kind 5 becomes kind 5, 6 or 7 with equal chance. setKind loads that sheet and starts
        // state 0, and for these kinds the record's state is reapplied at the end of load.
        if(kind==5){
        	int pick = Game.random.nextInt(3);
        	switch(pick){
        	case 0:
        		setKind(5,0,false);
        		break;
        	case 1:
        		setKind(6,0,false);
        		break;
        	case 2:
        		setKind(7,0,false);
        		break;
        	}
        }
        // Kind 8 also goes through setKind to load its images. Because load returns early for kind
        // 8, it keeps the state 0 set here.
        if(kind==8){
        	setKind(8,0,false);
        }
        // Slot 0 takes the facing and pixel position that the kind 1 state 0 trigger stored in
        // Game.drawPos.
        if (slot == 0) {               // restore the saved player position
            xPos = Game.drawPos[1] << 8;
            yPos = Game.drawPos[2] << 8;
            flags[0] = Game.drawPos[0] != 0;
            if(kind==0)
            setKind(0, 0, false);
            System.out.println("Xpos = " + (xPos >> 8)+","+kind);
        }
        // An exit marker (kind 1, state 3) reached after a level choice places the player beside
        // itself when the choice came from a matching marker.
        if (kind == 1) {
            if (state == 3) {
            	if(Game.pendingSelect){
            	System.out.println(Game.nextLevel/100+","+params[1]/10);
                // Matches the hundreds digit of Game.nextLevel against the tens digit of
                // params[1]. For example, a marker with params[0] 5 and params[1] 12 produced 205,
                // and a marker here with params[1] 20 to 29 matches, since 2 == 2.
                if (Game.nextLevel/100 == params[1] / 10) {
                    SceneManager.slots[0].xPos = xPos;
                    SceneManager.slots[0].yPos = yPos;
                    // The player is shifted 40 px toward x 240 so it does not stand on the marker,
                    // which would trigger it again.
                    if((SceneManager.slots[0].xPos >> 8)<240)
                    	SceneManager.slots[0].xPos += (40 << 8);
                    else
                    SceneManager.slots[0].xPos -= (40 << 8);
                    // Beyond x 240 the player is set to flags[0] true. Otherwise the marker itself
                    // is turned that way.
                    if((xPos>>8)>240)
                    SceneManager.slots[0].setFacing(true);
                    else
                    setFacing(true);
                    // params[0] 99 marks an exit that must not fire again, so the marker is
                    // deactivated.
                    if(params[0]==99){
                    	flags[3] = false;
                    }
                }
            	}
            }
        }
        // Hostile kinds, and markers in state 10, get stats from a level k rolled from
        // Game.levelId.
        if (kind == 5 || kind == 6 || kind == 7 || kind == 8 || (kind == 1 && state == 10)) {
            int k = 0;
            // k is levelId * 3 plus 0 to 2 for levels up to 20. For example, level 2 with a roll
            // of 1 gives 7.
            if (Game.levelId <= 20) {
                k = Game.levelId * 3 + Math.abs(Game.random.nextInt() % 3);
            }
            // Level 11 is fixed at 11 * 3 + 5 = 38, with no roll.
            if (Game.levelId == 11) {
                k = Game.levelId * 3 + 5;
            }
            // Levels over 20 leave k at 0, and that becomes 1, so every stat formula starts from
            // its base.
            if(k==0){
            	k=1;
            }
            params[3] = k;
            stats[0] = params[3];
            // With k = 7: stats[1] = 60 + 120 = 180, stats[2] = 19 + 24 + 7 = 50, stats[3] = 8 +
            // 12 + 7 = 27.
            stats[1] = 60 + 20 * (stats[0] - 1);
            stats[2] = 19 + 4 * (stats[0] - 1) + stats[0];
            stats[3] = 8 + 2 * (stats[0] - 1) + stats[0];
            // Kind 8 triples stats[1] and adds 30 to stats[3], and stats[2] ends fixed at 100.
            // With k = 7 this gives 540, 57 and 100.
            if (kind == 8) {
                stats[1] = stats[1] * 3;
                stats[2] += 2;
                stats[3] += 30;
                stats[2] = 100;
                System.out.println("Allshuxing[0]=="+stats[0]+"=="+stats[2]);
                // The early return skips the setState below, so kind 8 stays in the state 0 that
                // setKind gave it.
                return;
            } else {
                // Other kinds double stats[1], so k = 7 ends with 360.
                stats[1] = stats[1] << 1;
            }
        }
        // Applies the record's state: first frame, body box and the four speed values from the
        // sheet.
        setState(state, 1);
    }

    /**
     * Draws every piece of the current frame relative to the camera offset. It then draws the
     * queued numbers and the strike animation, and finally advances the animation when play is
     * running. This is the only caller of advanceFrame, so frameEnded only changes when the actor
     * is drawn.
     */
    public final void draw(int offsetX, int offsetY) {
        // Off-screen culling skips kind 0 and kind 4, and isOnScreen exempts more kinds. A culled
        // actor's animation does not advance.
        if (kind > 0 && kind != 4 && !isOnScreen(this)) {
            return;
        }
        // Converts to screen pixels by removing the fraction and subtracting the camera offset.
        int x = (xPos >> 8) - offsetX;
        int y = (yPos >> 8) - offsetY;
        // Vertical piece offsets are measured from 10 px below the position.
        int baseY = y + 10;
        boolean xFlip = flags[0];
        boolean yFlip = flags[1];
        SpriteFrames sprite = sheet;
        // A frame is a list of 4-byte pieces: source-rectangle index, flip bits, signed x offset
        // and signed y offset.
        byte frameData[] = sprite.frameTable[frameIndex];
        int imgW = sprite.image.getWidth();
        int imgH = sprite.image.getHeight();
        // Each piece is drawn on its own clip, so pieces later in the list overlap earlier ones.
        for (int i = 0; i < frameData.length; i += 4) {
            // Source rectangles are 4 bytes each in rawBytes, holding x, y, width and height, so
            // index 3 reads bytes 12 to 15.
            int metaIdx = (frameData[i] & 0xff) << 2;
            int flipFlags = frameData[i + 1] & 0xff;
            int spriteX = sprite.rawBytes[metaIdx] & 0xff;
            int spriteY = sprite.rawBytes[metaIdx + 1] & 0xff;
            int spriteW = sprite.rawBytes[metaIdx + 2] & 0xff;
            int spriteH = sprite.rawBytes[metaIdx + 3] & 0xff;
            // Rectangles that reach past the image are trimmed. A piece trimmed to nothing is
            // skipped.
            if (spriteX + spriteW > imgW) {
                spriteW = imgW - spriteX;
            }
            if (spriteY + spriteH > imgH) {
                spriteH = imgH - spriteY;
            }
            if (spriteW <= 0 || spriteH <= 0) {
                continue;
            }
            int drawX;
            // Mirroring the actor reflects the piece offset and toggles the piece's own flip bit,
            // so an already flipped piece draws unflipped.
            if (xFlip) {
                drawX = x - frameData[i + 2];
                flipFlags ^= 1;
            } else {
                drawX = x + frameData[i + 2];
            }
            int drawY;
            if (yFlip) {
                drawY = baseY - frameData[i + 3];
                flipFlags ^= 2;
            } else {
                drawY = baseY + frameData[i + 3];
            }
            int width;
            int height;
            // Bit 4 rotates the piece, so its on-screen width and height are the source height and
            // width. The flipped sides then take the anchor shift.
            if ((flipFlags & 4) != 0) {
                if ((flipFlags & 1) == 0) {
                    drawX -= spriteH;
                }
                if ((flipFlags & 2) != 0) {
                    drawY -= spriteW;
                }
                width = spriteH;
                height = spriteW;
            } else {
                if ((flipFlags & 1) != 0) {
                    drawX -= spriteW;
                }
                if ((flipFlags & 2) != 0) {
                    drawY -= spriteH;
                }
                width = spriteW;
                height = spriteH;
            }
            int transform;
            // The whole image is drawn transformed and clipped to the piece, so the source
            // rectangle is remapped to where it lands in the transformed image. For a mirror with
            // image width 128 and rectangle x 10, width 20, the new x is 128 - 10 - 20 = 98.
            // Game.flipEnabled chooses between two sets of transform codes for directGraphics.
            switch (flipFlags) {
            case 1:
                transform = Game.flipEnabled ? 8192 : 2;
                spriteX = (imgW - spriteX) - spriteW;
                break;

            case 2:
                transform = Game.flipEnabled ? 16384 : 1;
                spriteY = (imgH - spriteY) - spriteH;
                break;

            case 3:
                transform = Game.flipEnabled ? 180 : 3;
                spriteX = (imgW - spriteX) - spriteW;
                spriteY = (imgH - spriteY) - spriteH;
                break;

            case 4:
                transform = Game.flipEnabled ? 270 : 5;
                int tmp = spriteX;
                spriteX = (imgH - spriteY) - spriteH;
                spriteY = tmp;
                break;

            case 5:
                transform = Game.flipEnabled ? 8462 : 4;
                int tmp2 = spriteX;
                spriteX = spriteY;
                spriteY = tmp2;
                break;

            case 6:
                transform = Game.flipEnabled ? 16654 : 7;
                int tmp4 = spriteX;
                spriteX = (imgH - spriteY) - spriteH;
                spriteY = (imgW - tmp4) - spriteW;
                break;

            case 7:
                transform = Game.flipEnabled ? 90 : 6;
                int tmp3 = spriteX;
                spriteX = spriteY;
                spriteY = (imgW - tmp3) - spriteW;
                break;

            default:
                transform = 0;
                break;
            }
            // Pieces entirely above or below the screen are skipped. Partly visible ones are
            // clipped to their on-screen part.
            if (drawY + height < 0 || drawY >= Game.screenHeight) {
                continue;
            }
            // The clip is set and then intersected with the same rectangle, so it ends up as
            // exactly that rectangle.
            if (drawY < 0) {
                Game.g.setClip(drawX, 0, width, height + drawY);
                Game.g.clipRect(drawX, 0, width, height + drawY);
            } else if ((drawY + height) > Game.screenHeight) {
                Game.g.setClip(drawX, drawY, width, Game.screenHeight - drawY);
                Game.g.clipRect(drawX, drawY, width, Game.screenHeight - drawY);
            } else {
                Game.g.setClip(drawX, drawY, width, height);
                Game.g.clipRect(drawX, drawY, width, height);
            }
            // Untransformed pieces go through the plain drawImage. The rest use directGraphics
            // with the chosen code.
            if (transform == 0) {
                Game.g.drawImage(sprite.image, drawX - spriteX, drawY - spriteY, 20);
                continue;
            }
            Game.directGraphics.drawImage(sprite.image, drawX - spriteX, drawY - spriteY, 20, transform);
        }

        // Markers and kinds 11 and 12 show no numbers or strike animation.
        if (kind != 1 && kind != 12 && kind != 11) {
            if (effectsActive) {
                for (int iii = 0; iii < 16; iii++) {

                    // A slot is live while its value is above 0, and clearing all six ints frees
                    // it. The ten-thousands digit of the style field picks the small or big digit
                    // set.
                    if (effectData[iii * 6] > 0) {
                        // Both thousands-digit tests draw the same call, so every live small
                        // number is drawn once per frame.
                        if (effectData[iii * 6 + 4] / 10000 == 0) {
                            if (effectData[iii * 6 + 4] / 1000 % 10 <= 2) {
                                Game.drawNumber(Game.hpSmall, effectData[iii * 6], effectData[iii * 6 + 1] - SceneManager.cameraX, (effectData[iii * 6 + 2] - SceneManager.cameraY) - effectData[iii * 6 + 3], 11, 14, 0);
                            }
                            if (effectData[iii * 6 + 4] / 1000 % 10 >= 3) {
                                Game.drawNumber(Game.hpSmall, effectData[iii * 6], effectData[iii * 6 + 1] - SceneManager.cameraX, (effectData[iii * 6 + 2] - SceneManager.cameraY) - effectData[iii * 6 + 3], 11, 14, 0);
                            }
                            // rise grows by velocity and velocity falls by 1 per frame. From 10
                            // the number climbs 10 + 9 + … + 1 = 55 px and is freed after 10
                            // frames.
                            effectData[iii * 6 + 4] += effectData[iii * 6 + 4] / 1000;
                            effectData[iii * 6 + 3] += effectData[iii * 6 + 5];
                            effectData[iii * 6 + 5]--;
                            if (effectData[iii * 6 + 5] == 0) {
                                for (int jj = 0; jj < 6; jj++) {
                                    effectData[iii * 6 + jj] = 0;
                                }
                            }
                        } else {
                            // Styles written by attack stay below 10000, so those numbers never
                            // take this branch.
                            if (effectData[iii * 6 + 4] / 1000 % 10 <= 2) {
                                Game.drawNumber(Game.hpBig, effectData[iii * 6], effectData[iii * 6 + 1] - SceneManager.cameraX, (effectData[iii * 6 + 2] - SceneManager.cameraY) - effectData[iii * 6 + 3], 13, 21, 0);
                            }
                            if (effectData[iii * 6 + 4] / 1000 % 10 >= 3) {
                                Game.drawNumber(Game.hpBig, effectData[iii * 6], effectData[iii * 6 + 1] - SceneManager.cameraX, (effectData[iii * 6 + 2] - SceneManager.cameraY) - effectData[iii * 6 + 3], 13, 21, 0);
                            }
                            // Here velocity keeps falling below 0, so the number rises and then
                            // drops. It is freed only once its screen y passes the bottom of the
                            // screen.
                            effectData[iii * 6 + 4] += effectData[iii * 6 + 4] / 1000 % 10;
                            effectData[iii * 6 + 3] += effectData[iii * 6 + 5];
                            effectData[iii * 6 + 5]--;
                            if ((effectData[iii * 6 + 2] - SceneManager.cameraY) - effectData[iii * 6 + 3] > Game.screenHeight) {
                                for (int jj = 0; jj < 6; jj++) {
                                    effectData[iii * 6 + jj] = 0;
                                }
                            }
                        }
                    }
                }

            }
            // targetInfo[0] picks a strip from Game.heroFrames. Each cell is chosen by effectFrame
            // / 2 times the cell width (64, 51 or 39), and the draw position is shifted by about
            // half a cell and 60 px up.
            if (targeting) {
                switch (targetInfo[0]) {
                case 0:
                    // Strips 0 and 1 stop after 8 draws, which is four cells. Strip 2 runs 10
                    // draws, which is five cells.
                    Game.drawImageClip(Game.heroFrames[0], targetInfo[1] - SceneManager.cameraX - 32, targetInfo[2] - SceneManager.cameraY - 60, 64, 64, (effectFrame / 2) << 6, 0);
                    effectFrame++;
                    if (effectFrame >= 8) {
                        targeting = false;
                    }
                    break;

                case 1:
                    Game.drawImageClip(Game.heroFrames[1], targetInfo[1] - SceneManager.cameraX - 25, targetInfo[2] - SceneManager.cameraY - 60, 51, 54, (effectFrame / 2) * 51, 0);
                    effectFrame++;
                    if (effectFrame >= 8) {
                        targeting = false;
                    }
                    break;

                case 2:
                    Game.drawImageClip(Game.heroFrames[2], targetInfo[1] - SceneManager.cameraX - 20, targetInfo[2] - SceneManager.cameraY - 60, 39, 77, (effectFrame / 2) * 39, 0);
                    effectFrame++;
                    if (effectFrame >= 10) {
                        targeting = false;
                    }
                    break;
                }
            }

        }
        // Animation runs only in game state 7 with no dialog, no map lock and battleStep not 8 or
        // 9. Levels 20 and 22 keep animating while the map is locked.
        if (Game.gameState == 7 && !Game.inDialog && !Game.mapLocked && Game.battleStep != 8 && Game.battleStep != 9) {
            advanceFrame(false);
        } else if (Game.mapLocked && ((Game.levelId == 22 || Game.levelId == 20) && !Game.inDialog && Game.gameState == 7 && Game.battleStep != 8 && Game.battleStep != 9)) {
            advanceFrame(false);
        }
    }

    /**
     * Counts ticks on the current frame and moves to the next entry of the state's list once the
     * tick count reaches that entry's duration. Wrapping to the first entry sets frameEnded. The
     * return value is the frame now shown, or -1 when frozen.
     */
    private int advanceFrame(boolean unused) {
        if (frameIndex == -1) {
            return -1;
        }
        // A negative frameTick freezes the animation. Since it is a byte, it would also freeze if
        // it counted past 127.
        if (frameTick < 0) {
            return -1;
        }
        frameTick++;
        int limit;
        // frameData holds pairs per frame (entry, duration), so the duration of counter 2 is at
        // index 5. An invalid state or counter gives -1, and the frame then steps on every call.
        if (state >= 0 && state < sheet.frameCounts.length) {
            if (frameCounter >= 0 && frameCounter < sheet.frameCounts[state]) {
                limit = sheet.frameData[state][(frameCounter << 1) + 1];
            } else {
                limit = -1;
            }
        } else {
            limit = -1;
        }
        // With duration 3, calls 1 and 2 keep the frame, and on call 3 the counter moves and
        // frameTick resets.
        if (frameTick < limit) {
            return frameIndex;
        }
        frameCounter++;
        // frameEnded stays true after the wrap until the next setState.
        if (frameCounter >= sheet.frameCounts[state]) {
            frameCounter = 0;
            frameEnded = true;
        }
        // The sheet entry is masked to 0 to 255, because frame indexes above 127 are stored as
        // negative bytes.
        frameIndex = sheet.getEntry(state, frameCounter) & 0xff;
        frameTick = 0;
        return frameIndex;
    }

    /**
     * Treats a fixed set of kinds as always visible. Every other actor counts as visible while its
     * body box is within 100 px of the camera rectangle. For example, with cameraX 0 and screen
     * width 240, an actor whose left edge is at x 341 is off screen, since 341 > 340.
     */
    private static boolean isOnScreen(Actor actor) {
        if (actor.kind == 7 || actor.kind == 12 || actor.kind == 11 || actor.kind == 13 || actor.kind == 14 || actor.kind == 24 || actor.kind == 25 || actor.kind == 30) {
            return true;
        }
        if ((actor.xPos >> 8) + actor.bounds[0] > SceneManager.cameraX + Game.screenWidth + 100 || (actor.xPos >> 8) + actor.bounds[2] < SceneManager.cameraX - 100 || (actor.yPos >> 8) + actor.bounds[1] > SceneManager.cameraY + Game.screenHeight + 100 || (actor.yPos >> 8) + actor.bounds[3] < SceneManager.cameraY - 100) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs one tick: cooldown, movement against tiles in sub-steps, acceleration, then the state
     * machine for this kind. It returns false for inactive, frameless or culled actors, in which
     * case nothing else happens that tick, and true otherwise.
     */
    public final boolean update() {
        // cooldown drops before the active check, so a hit cooldown also runs out while the actor
        // is inactive or off screen.
        if (cooldown > 0) {
            cooldown--;
        }
        if (!flags[3]) {
            return false;
        }
        if (frameIndex == -1) {
            return false;
        }
        // Kind 0 is never culled, so the player moves even off camera.
        if (kind >= 1) {
            if (!isOnScreen(this)) {
                return false;
            }
        }
        if (hitTimer > 0) {
            hitTimer--;
        }
        switch (kind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 9:
        case 11:
        case 12:
        case 13:
        case 14:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // Movement is split into steps of at most one tile, so a fast actor cannot jump over a
            // one-tile wall.
            if (xSpeed != 0 || ySpeed != 0) {
                int dstX = xSpeed / Game.tileWidth;
                int dstY = ySpeed / Game.tileHeight;
                dstX = Math.abs(dstX);
                dstY = Math.abs(dstY);
                // With tileWidth 16 and xSpeed 8192 (32 px): 8192 / 16 = 512, and >> 8 gives 2.
                // That makes 3 steps of 2730 each, about 10.7 px, below one tile.
                int stepsX = dstX >> 8;
                int stepsY = dstY >> 8;
                int movement = Math.max(stepsX, stepsY);
                movement++;
                int velX = xSpeed / movement;
                int velY = ySpeed / movement;
                // Contact tiles are reset so that only contacts found this tick remain for the
                // state machines.
                rightTile = -1;
                leftTile = -1;
                topTile = -1;
                bottomTile = -1;
                // For kinds not in this list, horizontal motion is cancelled at a ledge (unless
                // also moving vertically), at a wall or at the level edge. When both limits are
                // set, it is also held inside the patrol range.
                if (kind != 0 && kind != 1 && kind != 2 && kind != 3 && kind != 9 && kind != 13 && kind != 18 && kind != 17 && kind != 20 && kind != 16 && kind != 23) {
                    boolean canWalk = hasGroundAhead(velX > 0) || velY != 0;
                    if (!canWalk || hitsWall(velX > 0) || isEdge(xPos >> 8, velX > 0)) {
                        velX = 0;
                    }
                    // Only motion heading further out is stopped, so an actor outside its range
                    // can still walk back in.
                    if (leftLimit > 0 && rightLimit > 0) {
                        if (xPos < leftLimit && velX < 0) {
                            velX = 0;
                        }
                        if (xPos > rightLimit && velX > 0) {
                            velX = 0;
                        }
                    }
                }
                // Each step moves and resolves x before y. A collision snaps the position to the
                // tile edge and zeroes the rest of that axis's motion for this tick.
                for (int step = 0; step < movement; step++) {
                    xPos += velX;
                    if (xSpeed != 0) {
                        boolean blockedX;
                        if (xSpeed > 0) {
                            blockedX = checkHorizontalCollision(1, false);
                        } else {
                            blockedX = checkHorizontalCollision(-1, false);
                        }
                        if (blockedX) {
                            velX = 0;
                        }
                    }
                    yPos += velY;
                    if (ySpeed != 0) {
                        boolean blockedY;
                        if (ySpeed > 0) {
                            blockedY = checkVerticalCollision(1, false);
                        } else {
                            blockedY = checkVerticalCollision(-1, false);
                        }
                        if (blockedY) {
                            velY = 0;
                        }
                    }
                }

                // A blocked vertical move stops vertical speed. When falling, it also clears
                // yAccel, so gravity stays off until the next setState reloads it.
                if (velY == 0) {
                    if (ySpeed > 0) {
                        yAccel = 0;
                    }
                    ySpeed = 0;
                }
                // Sides not touched during the move are probed one pixel outward with recording
                // on. This fills leftTile, rightTile, topTile and bottomTile even when standing
                // still, and a wall found this way still snaps the position.
                if (leftTile == -1 && xSpeed <= 0) {
                    checkHorizontalCollision(-1, true);
                }
                if (rightTile == -1 && xSpeed >= 0) {
                    checkHorizontalCollision(1, true);
                }
                if (topTile == -1 && ySpeed <= 0) {
                    checkVerticalCollision(-1, true);
                }
                if (bottomTile == -1 && ySpeed >= 0) {
                    checkVerticalCollision(1, true);
                }
            }
        }
        // Acceleration is applied after moving, so a new speed takes effect next tick. Falling
        // speed is capped at 4096, which is 16 px per tick.
        xSpeed += xAccel;
        ySpeed += yAccel;
        if (ySpeed > 4096) {
            ySpeed = 4096;
        }
        // The label lets nested state branches leave the whole kind switch, skipping the ground
        // and respawn checks after them.
        kindSwitch:
        switch (kind) {
        default:
            break;

        case 0:
            // In battle the player follows a script. State 0 starts walking unless battleStep is 2
            // to 6 or 8 and above. State 1 stops at x 280 and sets battleStep 2, but only while
            // battleStep is below 2.
            if (Game.inBattle) {
                switch (state) {
                case 0:
                    if (Game.battleStep >= 2 && Game.battleStep != 7) {
                        break;
                    }
                    setState(1, 1);
                    break;

                case 1:
                    if (SceneManager.slots[0].xPos >= (280 << 8) && Game.battleStep < 2) {
                        setState(0, 1);
                        Game.battleStep = 2;
                    }
                    break;
                }
                break;
            }
            // Outside battle: state 0 stands, 1 walks, 2 to 4 are a chain that ends on ground, 5
            // and 6 return to 0 after their animation, and 7 ends the game once hit points are
            // gone.
            switch (state) {
            default:
                break;

            case 7:
                // State 7 is set by damagePlayer when playerStats[1] reaches 0. endGame is called
                // on every tick spent in this state while hit points stay at 0 or below.
                if (Game.playerStats[1] <= 0) {
                    Game.endGame();
                }
                break;

            case 6:
                // State 6 is the hit reaction set by damagePlayer, and it lasts one pass of its
                // animation.
                if (frameEnded) {
                    setState(0, 1);
                }
                break;

            case 5:
                if (frameEnded) {
                    setState(0, 1);
                    attackPhase = 0;
                }
                break;

            case 4:
                // States 2 to 4 let one attack restart state 2. attackPhase blocks further attacks
                // until state 5 finishes.
                if (hasAttackInput(true) && attackPhase == 0) {
                    attackPhase = 1;
                    setState(2, 1);
                    break kindSwitch;
                }
                // State 4 lasts until the feet touch a tile of type 3 to 6, then it plays state 5.
                if (bottomTile == 3 || bottomTile == 4 || bottomTile == 5 || bottomTile == 6) {
                    setState(5, 1);
                }
                break;

            case 3:
                if (hasAttackInput(true) && attackPhase == 0) {
                    attackPhase = 1;
                    setState(2, 1);
                    break kindSwitch;
                }
                if (frameEnded) {
                    setState(4, 1);
                }
                break;

            case 2:
                if (hasAttackInput(true) && attackPhase == 0) {
                    attackPhase = 1;
                    setState(2, 1);
                    break kindSwitch;
                }
                if (frameEnded) {
                    setState(3, 1);
                }
                break;

            case 1:
                // Walking continues while a movement key bit is in Game.lastKeys. Without one,
                // state 0 is set, and the ground test below still runs on the same tick.
                if (hasMoveInput(true)) {
                    actionTimer++;
                } else {
                    setState(0, 1);
                }
                // Losing ground tiles 3 to 6 under the feet turns walking into state 4.
                if (bottomTile == 4 || bottomTile == 3 || bottomTile == 5 || bottomTile == 6) {
                    break;
                }
                setState(4, 1);
                break;

            case 0:
                // stateTimer counts ticks with a movement bit in lastKeys and is cleared only on
                // starting a walk. Once it passes 2, the facing follows the key bits and the walk
                // begins.
                if (hasMoveInput(true)) {
                    stateTimer++;
                    if (stateTimer > 2) {
                        // cameraLeadX is set by hand here along with flags[0], because the facing
                        // is written directly rather than through setFacing.
                        if ((Game.lastKeys & 0x1010) != 0) {
                            flags[0] = true;
                            cameraLeadX = -44;
                        } else if ((Game.lastKeys & 0x2040) != 0) {
                            cameraLeadX = 44;
                            flags[0] = false;
                        }
                        stateTimer = 0;
                        setState(1, 1);
                        actionTimer = 0;
                        break;
                    }
                }
                // A movement bit in pressedKeys turns the player through setFacing and restarts
                // state 0. The facing is set to true only when the matching key bits are pressed
                // and no dialog or map lock is active.
                if (hasMoveInput(false)) {
                    setFacing(!Game.inDialog && !Game.mapLocked && (Game.pressedKeys & 0x1010) != 0);
                    setState(state, 1);
                    actionTimer = 0;
                    break;
                }
                // The act keys switch to kind 2, but only when there is ground contact and game
                // state 94 is not active.
                if (canAct(false) && bottomTile != -1 && Game.gameState != 94) {
                    setKind(2, 0, false);
                    break kindSwitch;
                }
                // The key bits tested here restart state 2. Otherwise bit 1 in lastKeys, outside
                // dialog and map lock, turns into kind 3.
                if (hasAttackInput(true)) {
                    setState(2, 1);
                } else {
                    if (!Game.inDialog && !Game.mapLocked && (Game.lastKeys & 1) != 0) {
                        // Kind 3 costs half of playerStats[4] from playerStats[3] and needs at
                        // least that much. For example, with [4] = 40 it needs 20 and spends 20.
                        if (Game.playerStats[3] >= Game.playerStats[4] >> 1) {
                            Game.playerStats[3] -= Game.playerStats[4] >> 1;
                            setKind(3, 0, false);
                        }
                    }
                }
                // Ground types 3 to 6, and tile type 0, keep the player standing. Anything else
                // starts state 4.
                if ((bottomTile != 4) && (bottomTile != 3) && (bottomTile != 5) && (bottomTile != 6) && (bottomTile != 0)) {
                    setState(4, 1);
                }
                break;
            }
            // Standing on ground saves a respawn point 14 px to the side opposite cameraLeadX, in
            // fixed point.
            if (bottomTile == 3 || bottomTile == 4 || bottomTile == 5 || bottomTile == 6) {
                Game.respawnX = xPos + ((flags[0] ? 14 : -14) << 8);
                Game.respawnY = yPos;
            }
            break;

        // Kind 1 markers in states 0, 2 to 7 and 9 stay where they are placed, and state 9 copies
        // the position of slot params[1]. All other states track the player's position.
        case 1:
            Actor hero = SceneManager.slots[0];
            if (state == 0 || state == 3 || state == 6 || state == 2 || state == 9 || state == 5 || state == 4 || state == 7) {
                if (state == 9) {
                    xPos = SceneManager.slots[params[1]].xPos;
                    yPos = SceneManager.slots[params[1]].yPos;
                }
            } else {
                xPos = hero.xPos;
                yPos = hero.yPos;
            }
            switch (state) {
            default:
                break;

            // State 6 fires once when the player is to the right and not below. It starts dialog
            // params[0] and deactivates itself, and params[0] 1 also zeroes params[0] of the next
            // slot.
            case 6:
                if (hero.xPos > xPos && hero.yPos <= yPos) {
                    Game.startDialog(params[0]);
                    flags[2] = false;
                    flags[3] = false;
                    if (params[0] == 1) {
                        SceneManager.slots[slot + 1].params[0] = 0;
                    }
                }
                break;

            case 5:
                // State 5 also needs the player standing or walking. It stops the player, calls
                // Game.setStage with params[0] and this slot, and starts dialog params[1].
                if (hero.xPos > xPos && hero.yPos <= yPos && (SceneManager.slots[0].state == 0 || SceneManager.slots[0].state == 1)) {
                    SceneManager.slots[0].setState(0, 1);
                    Game.setStage(params[0], slot);
                    Game.startDialog(params[1]);
                    flags[2] = false;
                    flags[3] = false;
                }
                break;

            case 4:
                // State 4 markers work in pairs. A marker with params[1] 0 sends Game.cameraTarget
                // to the next slot once the player passes, stopping the player. After its partner
                // sets its params[2] to 1, it returns the camera to slot 0 once Game.cameraMoved
                // is false.
                if (params[1] == 0) {
                    if (params[2] != 1) {
                        if (hero.xPos > xPos && hero.yPos <= yPos && (SceneManager.slots[0].state == 0 || SceneManager.slots[0].state == 1)) {
                            SceneManager.slots[0].setState(0, 1);
                            Game.cameraTarget = slot + 1;
                        }
                    } else if (!Game.cameraMoved) {
                        Game.cameraTarget = 0;
                    }
                } else if (params[1] == 1 && Game.cameraTarget == slot && !Game.cameraMoved) {
                    stateTimer++;
                    if (stateTimer > 10) {
                        Game.cameraTarget = slot - 1;
                        SceneManager.slots[slot - 1].params[2] = 1;
                        stateTimer = 0;
                        flags[3] = false;
                    }
                }
                break;

            case 3:
                // Exit markers at or left of x 240 turn to flags[0] true.
                if ((xPos >> 8) <= 240) {
                    setFacing(true);
                }
                // In battle only the near sides are tested: the player's right edge past the
                // marker's left, and the player above its bottom. Outside battle a full 16 px
                // overlap is needed. params[0] 99 disables the exit.
                if (Game.inBattle) {
                    if ((hero.xPos >> 8) + 16 > (xPos >> 8) && (hero.yPos >> 8) < (yPos >> 8) + 16 && (SceneManager.slots[0].state == 0 || SceneManager.slots[0].state == 1) && hero.kind == 0 && params[0] != 99) {
                        Game.pendingSelect = true;
                        Game.nextLevel = params[0];
                        // Game.nextLevel packs params[0] with the ones digit of params[1] in the
                        // hundreds. For example, params[0] 5 and params[1] 12 give 205, which load
                        // later matches against markers by tens digit.
                        Game.nextLevel += (params[1] % 10) * 100;
                        SceneManager.slots[2].flags[3] = false;
                        SceneManager.slots[0].xPos = xPos;
                        SceneManager.slots[0].yPos = yPos;
                        Game.mapLocked = true;
                    }
                } else if ((hero.xPos >> 8) + 16 > (xPos >> 8) && (hero.xPos >> 8) < (xPos >> 8) + 16 && (hero.yPos >> 8) + 16 > (yPos >> 8) && (hero.yPos >> 8) < (yPos >> 8) + 16 && (SceneManager.slots[0].state == 0 || SceneManager.slots[0].state == 1) && hero.kind == 0 && params[0] != 99) {
                    Game.pendingSelect = true;
                	System.out.println("cccccc  = "+Game.nextLevel);
                    Game.nextLevel = params[0];
                    Game.nextLevel += (params[1] % 10) * 100;
                    SceneManager.slots[2].flags[3] = false;
                    SceneManager.slots[0].xPos = xPos;
                    SceneManager.slots[0].yPos = yPos;
                    Game.mapLocked = true;
                }
                break;

            case 0:
                // State 0 is a position trigger. On a 16 px overlap with the player standing or
                // walking, it stops the player and locks the map.
                if ((hero.xPos >> 8) + 16 > (xPos >> 8) && (hero.xPos >> 8) < (xPos >> 8) + 16 && (hero.yPos >> 8) + 16 > (yPos >> 8) && (hero.yPos >> 8) < (yPos >> 8) + 16 && (hero.state == 1 || hero.state == 0)) {
                    hero.setState(0, 1);
                    // Stores a facing and pixel position that load later gives to slot 0.
                    Game.drawPos[0] = params[1];
                    Game.drawPos[1] = params[2];
                    Game.drawPos[2] = params[3];
                    Game.mapLocked = true;
                }
                break;
            }
            break;

        // Kind 2 plays its states and returns to kind 0. In state 0, pressing the act keys again
        // after more than one tick routes to state 2 when the animation ends.
        case 2:
            switch (state) {
            case 0:
                if (canAct(false) && stateTimer > 1) {
                    turning = true;
                    stateTimer = 0;
                }
                stateTimer++;
                if (frameEnded) {
                    // turning is cleared when it is used, so each press adds one state 2.
                    if (turning) {
                        setState(2, 1);
                        turning = false;
                    } else {
                        setKind(0, 0, false);
                    }
                }
                break;

            case 1:
                if (frameEnded) {
                    setState(2, 1);
                }
                break;

            case 2:
                if (frameEnded) {
                    setKind(0, 0, false);
                }
                break;
            }
            break;

        // Kind 3 steps through states 0 to 4 at each animation end and then returns to kind 0.
        case 3:
            switch (state) {
            case 0:
                if (frameEnded) {
                    setState(1, 1);
                }
                break;

            case 1:
                if (frameEnded) {
                    setState(2, 1);
                }
                break;

            case 2:
                // In battle, state 2 holds. It moves battleStep from 7 to 8 once and resets
                // battleTimer, and the battle script takes over from there.
                if (Game.inBattle) {
                    if (Game.battleStep == 7) {
                        Game.battleStep++;
                        Game.battleTimer = 0;
                    }
                    break;
                }
                if (frameEnded) {
                    setState(3, 1);
                }
                break;

            case 3:
                if (frameEnded) {
                    setState(4, 1);
                }
                break;

            case 4:
                if (frameEnded) {
                    setKind(0, 0, false);
                }
                break;
            }
            break;

        // Kind 4 acts on contact: pushOutOfPlayer returns true when it had to push the player out.
        // State 0 then restores 20 of playerStats[1] up to playerStats[2], and other states
        // restore half of playerStats[4] to playerStats[3], capped.
        case 4:
            if (pushOutOfPlayer()) {
                if (state == 0) {
                    Game.battleTimer++;
                    // For example, 90 + 20 = 110 with a cap of 100 leaves 100.
                    Game.playerStats[1] += 20;
                    if (Game.playerStats[1] > Game.playerStats[2]) {
                        Game.playerStats[1] = Game.playerStats[2];
                    }
                } else {
                    Game.battleTimer++;
                    Game.playerStats[3] += Game.playerStats[4] >> 1;
                    if (Game.playerStats[3] > Game.playerStats[4]) {
                        Game.playerStats[3] = Game.playerStats[4];
                    }
                }
                // The pickup becomes kind 1 in state 1, and that marker state only follows the
                // player.
                setKind(1, 1, false);
            }
            break;

        // Kinds 5 to 7 hurt the player on contact and run a patrol, approach and attack loop. The
        // player's body box is tested against this actor's second box.
        case 5:
        case 6:
        case 7:
            Actor player = SceneManager.slots[0];
            // Contact damage is skipped when the player is in kind 3 or in a state above 17.
            // damagePlayer adds its own 4-tick cooldown.
            boolean hit = player.collidesWith(this);
            if (hit && player.state <= 17 && SceneManager.slots[0].kind != 3) {
                player.damagePlayer(stats[2] - Game.playerStats[6], slot);
            }
            // attackRangeX is a 48 px close range. attackRangeY is used as an 80 px horizontal
            // sight range at exactly equal height.
            int attackRangeX = 0;
            int attackRangeY = 0;
            switch (kind) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                attackRangeX = 48;
                attackRangeY = 80;
                break;

            default:
                break;
            }
            // State 0 pauses and decides, state 1 walks, state 2 attacks, and state 3 plays until
            // it ends and then deactivates the actor. attack() returning true means this actor
            // took a hit this tick, and the rest of the decision is skipped.
            switch (state) {
            case 0:
                pushOutOfPlayer();
                // Decisions happen only within 264 px of the player horizontally. Farther actors
                // keep their state.
                if (isNearPlayer()) {
                    stateTimer++;
                    if (attack(player)) {
                        break;
                    }
                    // Decisions wait for the end of the pause animation.
                    if (frameEnded) {
                        // When close, facing the player and within 10 px vertically, it rolls
                        // every 16 ticks (48 / 3). Rolls 0 to 3 out of 0 to 9 attack, about 40
                        // percent, and otherwise it pauses again.
                        if (isNearPlayerWithin(attackRangeX, 10) && player.state != 24) {
                            if (stateTimer > attackRangeX / 3) {
                                if (Math.abs(Game.random.nextInt() % 10) <= 3) {
                                    setState(2, 1);
                                } else {
                                    setState(0, 1);
                                }
                                stateTimer = 0;
                            }
                        } else {
                            // Within sight it first turns to face the player. After more than 6
                            // further ticks it walks and draws a new wait limit.
                            if (isWithinX(attackRangeY << 8) && isWithinY(0) && player.state != 24) {
                                if (!isFacingPlayer(player)) {
                                    setFacing(!flags[0]);
                                } else {
                                    actionTimer++;
                                    if (actionTimer > 6) {
                                        setState(1, 1);
                                        actionTimer = 0;
                                        resetTimer();
                                    }
                                }
                                break;
                            }
                            // Out of sight it patrols: it turns at a ledge, wall or level edge,
                            // when the wait timer expires, or at a patrol limit, and it walks
                            // again after 6 ticks.
                            if (isBlockedAhead(flags[0]) || tickTimer() || isAtBoundary()) {
                                setFacing(!flags[0]);
                                setState(0, 1);
                            }
                            actionTimer++;
                            if (actionTimer > 6) {
                                setState(1, 1);
                                actionTimer = 0;
                                resetTimer();
                            }
                        }
                    }
                }
                break;

            default:
                break;
                
            // While walking, the actor stops once close, and within sight it rolls a 40 percent
            // attack every 11 ticks. It stops and turns when not facing the player, and turns at
            // obstacles or limits as in state 0.
            case 1:
                pushOutOfPlayer();
                if (isNearPlayer()) {
                    if (attack(player)) {
                        break;
                    }
                    if (isNearPlayerWithin(attackRangeX, 0) && player.state != 24) {
                        setState(0, 1);
                    } else if (isWithinX(attackRangeY << 8) && isWithinY(0)) {
                        actionTimer++;
                        if (actionTimer > 10) {
                            if (Math.abs(Game.random.nextInt() % 10) <= 3) {
                                setState(2, 1);
                            }
                            actionTimer = 0;
                        }
                        if (!isFacingPlayer(player)) {
                            setFacing(!flags[0]);
                            setState(0, 1);
                        }
                    } else if (isBlockedAhead(flags[0]) || tickTimer() || isAtBoundary()) {
                        setFacing(!flags[0]);
                        setState(0, 1);
                    }
                }
                break;

            // The attack animation still checks for incoming hits, then returns to state 0.
            case 2:
                pushOutOfPlayer();
                attack(player);
                if (frameEnded) {
                    setState(0, 1);
                }
                break;

            // State 3 is set by attack() when stats[1] falls to 0 or below. The actor is
            // deactivated once the animation ends.
            case 3:
                if (frameEnded) {
                    flags[3] = false;
                }
                break;
            }
            break;

        // Kind 8 is one form of a pair with kind 9. In battle it only swaps forms by battleStep.
        // Outside battle it deals contact damage, uses the last three slots of SceneManager.slots
        // for spawned pieces, and picks attacks at random.
        case 8:
            // In battle, kind 8 in state 0 becomes kind 9 with flags[0] true while battleStep is
            // below 3. Passing true to setKind may release the old image.
            if (Game.inBattle) {
                if (kind == 8) {
                    switch (state) {
                    case 0:
                        if (Game.battleStep < 3) {
                            flags[0] = true;
                            setKind(9, 0, true);
                        }
                        break;

                    default:
                        break;
                    }
                    break;
                }
                switch (state) {
                case 0:
                    if (Game.battleStep == 3) {
                        flags[0] = false;
                        setKind(8, 0, true);
                    }
                    break;
                }
                break;
            }
            // Same contact damage as kinds 5 to 7, using stats[2] minus playerStats[6]. There is
            // no kind 3 exemption, and the player's own cooldown limits the rate.
            Actor player_1 = SceneManager.slots[0];
            boolean bossHit = player_1.collidesWith(this);
            System.out.println("a = "+bossHit);
            System.out.println("GameScreen.act.length == "+SceneManager.slots.length);
            if (bossHit) {

                if (player_1.state == 0 || player_1.state <= 17) {
                    player_1.damagePlayer(stats[2] - Game.playerStats[6], slot);
                    System.out.println("BOSS    Allshuxing[2]  "+stats[2]);

                }
            }
            // States 1, 4 and 7 push the player out and return to 0. The spawned pieces run states
            // 2 to 3, 5, 8 or 9 and then turn into kind 1 state 8.
            switch (state) {
            default:
                break;

            case 7:
                pushOutOfPlayer();
                if (frameEnded) {
                    setState(0, 1);
                }
                break;

            // State 6 is entered from attack() after a hit that leaves stats[1] above 0. At its
            // end, roll 0 or 1 or 2 each fire with one chance in five, and rolls 3 and 4 return to
            // state 0.
            case 6:
                if (frameEnded) {
                    // Roll 0 spawns one piece in the last slot with this facing. Roll 1 spawns
                    // three pieces 100, 160 and 220 px to the side given by flags[0], 44 px up.
                    // Roll 2 spawns a state 9 piece. Whatever occupies those slots is turned into
                    // the piece.
                    int roll = Math.abs(Game.random.nextInt() % 5);
                    if (roll == 0) {
                        setState(1, 1);
                        SceneManager.slots[SceneManager.slots.length - 1].setKind(8, 2, true);
                        SceneManager.slots[SceneManager.slots.length - 1].flags[0] = flags[0];
                    } else if (roll == 1) {
                        setState(4, 1);
                        SceneManager.slots[SceneManager.slots.length - 1].setKind(8, 5, true);
                        SceneManager.slots[SceneManager.slots.length - 2].setKind(8, 5, true);
                        SceneManager.slots[SceneManager.slots.length - 3].setKind(8, 5, true);
                        // Offsets are pixels shifted into fixed point. For example, xPos 51200
                        // (200 px) with flags[0] true puts the first piece at 300 px.
                        SceneManager.slots[SceneManager.slots.length - 1].xPos = xPos + ((flags[0] ? (100) : (-100)) << 8);
                        SceneManager.slots[SceneManager.slots.length - 1].yPos = yPos - (44 << 8);
                        SceneManager.slots[SceneManager.slots.length - 2].xPos = xPos + ((flags[0] ? (160) : (-160)) << 8);
                        SceneManager.slots[SceneManager.slots.length - 2].yPos = yPos - (44 << 8);
                        SceneManager.slots[SceneManager.slots.length - 3].xPos = xPos + ((flags[0] ? (220) : (-220)) << 8);
                        SceneManager.slots[SceneManager.slots.length - 3].yPos = yPos - (44 << 8);
                    } else if (roll == 2) {
                        setState(7, 1);
                        SceneManager.slots[SceneManager.slots.length - 1].setKind(8, 9, true);
                        SceneManager.slots[SceneManager.slots.length - 1].flags[0] = flags[0];
                    } else {
                        setState(0, 1);
                    }
                }
                break;

            // States 3, 5, 8 and 9 belong to spawned pieces. At their end these become kind 1
            // state 8, which follows the player.
            case 5:
                if (frameEnded) {
                    setKind(1, 8, false);
                }
                break;

            case 4:
                pushOutOfPlayer();
                if (frameEnded) {
                    setState(0, 1);
                }
                break;

            case 3:
                if (frameEnded) {
                    setKind(1, 8, false);
                }
                break;

            case 2:
                if (frameEnded) {
                    setState(3, 1);
                }
                break;

            case 1:
                pushOutOfPlayer();
                if (frameEnded) {
                    setState(0, 1);
                }
                break;

            // The pause state rolls pattern 0 to 11 each tick. When close (58 px, 10 px
            // vertically, facing), it acts every 20 ticks: 0 to 2 single piece, 3 to 8 triple, 10
            // state 7 piece, and 9 or 11 pause again.
            case 0:
                pushOutOfPlayer();
                int pattern = Math.abs(Game.random.nextInt() % 12);
                if (isNearPlayer()) {
                    stateTimer++;
                    if (attack(player_1)) {
                        break;
                    }
                    if (frameEnded) {
                        // 58 px is the close range for this pair of kinds. stateTimer must pass 19
                        // between attacks.
                        if (isNearPlayerWithin(58, 10)) {
                            if (stateTimer > 19) {
                                if (pattern <= 8) {
                                    if (pattern < 3) {
                                        setState(1, 1);
                                        SceneManager.slots[SceneManager.slots.length - 1].setKind(8, 2, true);
                                        SceneManager.slots[SceneManager.slots.length - 1].flags[0] = flags[0];
                                    } else {
                                        setState(4, 1);
                                        SceneManager.slots[SceneManager.slots.length - 1].setKind(8, 5, true);
                                        SceneManager.slots[SceneManager.slots.length - 2].setKind(8, 5, true);
                                        SceneManager.slots[SceneManager.slots.length - 3].setKind(8, 5, true);
                                        SceneManager.slots[SceneManager.slots.length - 1].xPos = xPos + ((flags[0] ? (100) : (-100)) << 8);
                                        SceneManager.slots[SceneManager.slots.length - 1].yPos = yPos - (44 << 8);
                                        SceneManager.slots[SceneManager.slots.length - 2].xPos = xPos + ((flags[0] ? (160) : (-160)) << 8);
                                        SceneManager.slots[SceneManager.slots.length - 2].yPos = yPos - (44 << 8);
                                        SceneManager.slots[SceneManager.slots.length - 3].xPos = xPos + ((flags[0] ? (220) : (-220)) << 8);
                                        SceneManager.slots[SceneManager.slots.length - 3].yPos = yPos - (44 << 8);
                                    }
                                } else if (pattern == 10) {
                                    setState(7, 1);
                                    SceneManager.slots[SceneManager.slots.length - 1].setKind(8, 9, true);
                                    SceneManager.slots[SceneManager.slots.length - 1].flags[0] = flags[0];
                                } else {
                                    setState(0, 1);
                                }
                                stateTimer = 0;
                            }
                        } else {
                            // Within 280 px at equal height it faces the player, and after 6 more
                            // ticks it switches to kind 9, releasing the old image if allowed.
                            if (isWithinX(280 << 8) && isWithinY(0) && player_1.state != 24) {
                                if (!isFacingPlayer(player_1)) {
                                    setFacing(!flags[0]);
                                } else {
                                    actionTimer++;
                                    if (actionTimer > 6) {
                                        setKind(9, 0, true);
                                        actionTimer = 0;
                                        resetTimer();
                                    }
                                }
                                break;
                            }
                            if (isBlockedAhead(flags[0]) || tickTimer() || isAtBoundary()) {
                                setFacing(!flags[0]);
                                setState(0, 1);
                            }
                            actionTimer++;
                            if (actionTimer > 6) {
                                setKind(9, 0, true);
                                actionTimer = 0;
                                resetTimer();
                            }
                        }
                    }
                }
                break;

            // States 8 and 9 also release the old image when becoming kind 1.
            case 8:
                if (frameEnded) {
                    setKind(1, 8, true);
                }
                break;

            case 9:
                if (frameEnded) {
                    setKind(1, 8, true);
                }
                break;
            }
            break;

        // Kind 9 mirrors the battle switch of kind 8. Outside battle it deals contact damage, and
        // its state 0 approaches the player and switches back to kind 8 when close or blocked. Its
        // stats are those of kind 8, since setKind keeps stats.
        case 9:
            if (Game.inBattle) {
                if (kind == 8) {
                    switch (state) {
                    case 0:
                        if (Game.battleStep < 3) {
                            flags[0] = true;
                            setKind(9, 0, true);
                        }
                        break;

                    default:
                        break;
                    }
                    break;
                }
                switch (state) {
                case 0:
                    if (Game.battleStep == 3) {
                        flags[0] = false;
                        setKind(8, 0, true);
                    }
                    break;
                }
                break;
            }
            // Same contact damage rule as kind 8.
            Actor player_2 = SceneManager.slots[0];
            boolean bossHit2 = player_2.collidesWith(this);
            System.out.println("a = "+bossHit2);
            if (bossHit2) {

                if (player_2.state == 0 || player_2.state <= 17) {
                    player_2.damagePlayer(stats[2] - Game.playerStats[6], slot);
                    System.out.println("BOSS1    Allshuxing[2]  "+stats[2]);
                }
            }
            switch (state) {
            default:
                break;

            // State 5 is set by attack() when stats[1] runs out. At the end of its animation it
            // deactivates, locks the map, sets Game.bossPending and becomes kind 8 again.
            case 5:
                if (frameEnded) {
                    flags[3] = false;
                    Game.mapLocked = true;
                    Game.bossPending = true;
                    setKind(8, 0, false);
                }
                break;

            // State 4 ends by switching back to kind 8. State 3 waits for ground tile 3 to 6
            // before moving to state 4.
            case 4:
                if (frameEnded) {
                    setKind(8, 0, false);
                }
                break;

            // Like the player's state 4, this waits on the bottomTile recorded during movement.
            case 3:
                if (bottomTile == 3 || bottomTile == 4 || bottomTile == 5 || bottomTile == 6) {
                    setState(4, 1);
                }
                break;

            case 2:
                if (frameEnded) {
                    setState(3, 1);
                }
                break;

            case 1:
                if (frameEnded) {
                    setState(2, 1);
                }
                break;

            // Within 58 px at equal height and facing the player, it switches to kind 8. Within
            // 280 px it only turns to face the player, and when blocked or out of range it turns
            // and becomes kind 8.
            case 0:
                pushOutOfPlayer();
                if (isNearPlayer()) {
                    if (attack(player_2)) {
                        break;
                    }
                    if (isNearPlayerWithin(58, 0) && player_2.state != 24) {
                        setKind(8, 0, false);
                    } else {
                        if (isWithinX(280 << 8) && isWithinY(0) && player_2.state != 24) {
                            if (!isFacingPlayer(player_2)) {
                                setFacing(!flags[0]);
                            }
                            break;
                        }
                        if (isBlockedAhead(flags[0]) || tickTimer() || isAtBoundary()) {
                            setFacing(!flags[0]);
                            setKind(8, 0, false);
                        }
                    }
                }
                break;
            }
            break;
        }
        return true;
    }

    /**
     * True when the act key bits are in Game.pressedKeys and neither dialog nor map lock is
     * active. The argument is ignored.
     */
    private static boolean canAct(boolean unused) {
        if (Game.inDialog || Game.mapLocked) {
            return false;
        }
        if ((Game.pressedKeys & 0x4020) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other input tests, this ignores the map lock and is blocked only by dialog.
     */
    private static boolean hasAttackInput(boolean unused) {
        if (Game.inDialog) {
            return false;
        }
        if ((Game.pressedKeys & 0x404) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * useLastKeys selects Game.lastKeys instead of Game.pressedKeys for the same movement bits.
     * Dialog and map lock both block it.
     */
    private static boolean hasMoveInput(boolean useLastKeys) {
        if (Game.inDialog || Game.mapLocked) {
            return false;
        }
        if ((useLastKeys ? Game.lastKeys & 0x3050 : Game.pressedKeys & 0x3050) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turning negates speed, acceleration and camera lead and recomputes the mirrored box. The
     * early return matters, because negating twice would reverse the motion.
     */
    private void setFacing(boolean xFlip) {
        if (flags[0] == xFlip) {
            return;
        } else {
            flags[0] = xFlip;
            xSpeed = -xSpeed;
            xAccel = -xAccel;
            cameraLeadX = -cameraLeadX;
            computeBounds();
            return;
        }
    }

    /**
     * Entering a state clears frameEnded and restarts the frame list. It then reloads the box and
     * four motion values from the sheet. The mode argument is ignored.
     */
    final void setState(int newState, int mode) {
        frameEnded = false;
        state = newState;
        // State -1 hides the actor. frameIndex -1 stops update and the animation, and the box
        // becomes all zeros.
        if (state == -1) {
            frameIndex = -1;
            frameCounter = -1;
            computeBounds();
            return;
        }
        frameCounter = 0;
        frameTick = 0;
        frameIndex = sheet.getEntry(state, frameCounter);
        looped = false;
        computeBounds();
        // shortValues holds four values per state (xSpeed, ySpeed, xAccel, yAccel), so state 3
        // reads indexes 12 to 15. The mirror flags negate them.
        xSpeed = sheet.shortValues[state << 2];
        if (flags[0]) {
            xSpeed = -xSpeed;
        }
        ySpeed = sheet.shortValues[(state << 2) + 1];
        if (flags[1]) {
            ySpeed = -ySpeed;
        }
        xAccel = sheet.shortValues[(state << 2) + 2];
        if (flags[0]) {
            xAccel = -xAccel;
        }
        yAccel = sheet.shortValues[(state << 2) + 3];
        if (flags[1]) {
            yAccel = -yAccel;
        }
    }

    /**
     * Fills bounds from the first four of the eight bytes per frame in paletteBytes: left, top,
     * right and bottom in pixels. The box is all zeros when there is no frame or no box data. It
     * returns the same array it fills.
     */
    private int[] computeBounds() {
        for (int i = 0; i < 4; i++) {
            bounds[i] = 0;
        }

        byte palette[] = sheet.paletteBytes;
        if (frameIndex != -1 && palette != null) {
            // The mask also rewrites frameIndex to 0 to 255, turning a negative sheet entry into
            // its unsigned value.
            frameIndex &= 0xff;
            bounds[1] = palette[(frameIndex << 3) + 1];
            bounds[3] = palette[(frameIndex << 3) + 3];
            // Mirroring swaps the sides and negates them: left -8 and right 12 become left -12 and
            // right 8. The byte cast keeps the values in byte range.
            if (flags[0]) {
                bounds[0] = (byte) -palette[(frameIndex << 3) + 2];
                bounds[2] = (byte) -palette[frameIndex << 3];
            } else {
                bounds[0] = palette[frameIndex << 3];
                bounds[2] = palette[(frameIndex << 3) + 2];
            }
        }
        return bounds;
    }

    /**
     * Tests whether the other actor's second box (bytes 4 to 7 of its frame) overlaps this actor's
     * body box. The result is written into other.tempBounds. The callers pass a hostile actor, so
     * the player's body is tested against that actor's box.
     */
    final boolean collidesWith(Actor other) {
        byte palette[] = other.sheet.paletteBytes;
        for (int i = 0; i < 4; i++) {
            other.tempBounds[i] = 0;
        }

        if (other.frameIndex != -1 && palette != null) {
            // The second box starts 4 bytes into the frame's eight and is mirrored like the body
            // box.
            other.tempBounds[1] = palette[(other.frameIndex << 3) + 4 + 1];
            other.tempBounds[3] = palette[(other.frameIndex << 3) + 4 + 3];
            if (other.flags[0]) {
                other.tempBounds[0] = -palette[(other.frameIndex << 3) + 4 + 2];
                other.tempBounds[2] = -palette[(other.frameIndex << 3) + 4];
            } else {
                other.tempBounds[0] = palette[(other.frameIndex << 3) + 4];
                other.tempBounds[2] = palette[(other.frameIndex << 3) + 4 + 2];
            }
        }
        int hitBounds[] = other.tempBounds;
        int targetX = other.xPos;
        int targetY = other.yPos;
        // A box whose left equals its right, including an all-zero box, never collides.
        if (hitBounds[0] != hitBounds[2]) {
            int boundsA[] = getBounds();
            // The subtraction is done before the shift, so dx is the pixel distance of the other
            // actor from this one.
            int dx = targetX - xPos >> 8;
            int dy = targetY - yPos >> 8;
            // Both axes must overlap, with inclusive edges. For example, body -8 to 8 and other
            // box -4 to 4 at dx 10 overlap, since 6 <= 8 and 14 >= -8, provided the vertical
            // ranges also meet.
            if (dx + hitBounds[0] > boundsA[2] || dy + hitBounds[1] > boundsA[3]) {
                return false;
            }
            if (dx + hitBounds[2] >= boundsA[0] && dy + hitBounds[3] >= boundsA[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * bounds is allocated in the constructor and never reassigned. This returns the box as last
     * computed, without recomputing it.
     */
    private int[] getBounds() {
        if (bounds == null) {
            computeBounds();
        }
        return bounds;
    }

    /**
     * Runs on the player (slot 0). The attacker slot is only printed. Hit points drop only outside
     * battle, and the player then plays the hurt state with a number above its head, or state 7
     * when hit points are gone.
     */
    private void damagePlayer(int amount, int attackerSlot) {
        Actor player = SceneManager.slots[0];
        Actor attacker = SceneManager.slots[attackerSlot];
        // The player's own cooldown gives 4 ticks of protection, even when the hit is then ignored
        // for kinds 22 and 24.
        if (cooldown != 0) {
            return;
        }
        cooldown = 4;
        if (player.kind == 22 || player.kind == 24) {
            return;
        }
        int dmg = amount;
        // When defence outweighs attack, the damage becomes a random 1 to 3: 1 + nextInt() % 3
        // lies in -1 to 3, and any result of 0 or below becomes 1.
        if (dmg <= 0) {
            dmg = 1 + Game.random.nextInt() % 3;
            if (dmg <= 0) {
                dmg = 1;
            }
        }

        // In battle no hit points are lost, but the hurt or dying state is still set from the
        // current value.
        if (!Game.inBattle) {
            Game.playerStats[1] -= dmg;
        }
        System.out.println("主角被攻击了"+dmg+","+attacker.state);
        // setKind to kind 0 also reloads the player's sheet, so a player in kind 2 or 3 is
        // returned to kind 0.
        if (Game.playerStats[1] > 0) {
            setKind(0, 6, false);
            addEffect(dmg, (xPos >> 8) - 10, (yPos >> 8) - 48);
        } else {
            setKind(0, 7, false);
        }
    }

    /**
     * Runs on a hostile actor. It applies a strike from the actor that SceneManager.findTarget
     * returns for it, then starts the strike animation and the kind's reaction (death, drop, hurt
     * state or form change). It returns true when the strike was processed, and callers then skip
     * their other decisions for this tick.
     */
    private boolean attack(Actor player) {
        // The strike counts only for target kinds 0, 2 and 3 (or negative kinds), and only while
        // this actor's cooldown is 0. A player in a negative state cannot land a strike.
        Actor target = SceneManager.findTarget(this);
        if (player.state < 0) {
            return false;
        }
        if (target == null) {
            return false;
        } else if(target.kind > 0 && target.kind != 2 && target.kind != 3){
        	return false;
        }
        if (cooldown != 0) {
            return false;
        }
        byte attackType = 0;
        switch (target.kind) {
        default:
        	break;
        case 0:
        case 2:
        case 3:
            // The hit is playerStats[5] plus up to 20 percent of it at random, minus stats[3].
            // With [5] = 50 that is 50 + 0 to 9 - 27. A result of 0 or below becomes 1 to 5.
            int h = Game.playerStats[5];
            h += Math.abs(Game.random.nextInt() % (Game.playerStats[5] * 20 / 100));
            h -= stats[3];
            if (h <= 0) {
                h = Math.abs(Game.random.nextInt() % 5) + 1;
            }
            int numberX = (xPos >> 8) - 5;
            int numberY = (yPos >> 8) - 60;
            effectsActive = true;

            int index = 0;
            // Finds the first free number slot. The number is queued only when that slot is below
            // 15, and otherwise it is dropped.
            for (int i = 0; i < 16; i++) {
                if (effectData[i * 6] == 0) {
                    break;
                }
                index++;
            }

            if (index < 15) {
                effectData[index * 6] = h;
                effectData[index * 6 + 1] = numberX;
                effectData[index * 6 + 2] = numberY;
                effectData[index * 6 + 3] = 0;
                // The style's thousands digit is 0 to 5 and its units 0 to 4, so styles stay below
                // 10000 and use the small digits.
                effectData[index * 6 + 4] = Math.abs(Game.random.nextInt() % 5) + Math.abs(Game.random.nextInt() % 6) * 1000;
                effectData[index * 6 + 5] = 10;
            }

            // stats[1] loses h, and the 2-tick cooldown stops one strike from counting on
            // consecutive ticks.
            stats[1] -= h;
            cooldown = 2;
            // A kind 3 attacker removes three times h in total, while the shown number stays h.
            if (target.kind == 3) {
                stats[1] -= h * 2;
            }
            break;
        }
        // The strike animation is chosen at random from three strips and placed at this actor's
        // pixel position. draw plays it.
        attackType = (byte) Math.abs(Game.random.nextInt() % 3);
        targetInfo[0] = attackType;
        targetInfo[1] = xPos >> 8;
        targetInfo[2] = yPos >> 8;
        targetInfo[3] = 0;
        effectFrame = 0;
        targeting = true;
        // Kinds 4 to 7 die when stats[1] reaches 0. They enter state 3, give stats[0] * 30
        // experience (210 at level 7), and with rolls 0 to 4 out of 20 (25 percent) become a
        // pickup instead.
        switch (kind) {
        case 4:
        case 5:
        case 6:
        case 7:
        	if (stats[1] <= 0) {
                setState(3, 1);
                Game.addExp(stats[0] * 30, xPos >> 8, yPos >> 8);
                // Even rolls 0, 2 and 4 give a state 0 pickup, which restores hit points. Odd
                // rolls 1 and 3 give a state 1 pickup. Becoming a pickup replaces state 3, so that
                // actor is not deactivated.
                int dropRoll = Game.random.nextInt(20);
                if (dropRoll < 5) {
                    if (dropRoll % 2 == 0) {
                        setKind(4, 0, false);
                    } else {
                        setKind(4, 1, false);
                    }
                }
            }
            break;

        // Kinds 19 to 23 count hits in params[2] and play state 4, unless they are already in
        // state 2 or 3.
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
            if (state != 2 && state != 3) {
                params[2]++;
                setState(4, 1);
            }
            System.out.println("Allshuxing[1]= "+stats[1]);
            break;

        // The kind 8 and 9 pair ends in kind 9 state 5 when out of hit points. Otherwise it takes
        // kind 8 state 6, which picks a counterattack at the end of its animation.
        case 8:
        case 9:
            if (stats[1] <= 0) {
                setKind(9, 5, false);
            } else {
                setKind(8, 6, false);
            }
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * 67584 is 264 << 8, so this is a 264 px horizontal range. Height is not checked.
     */
    private boolean isNearPlayer() {
        if (Math.abs(xPos - SceneManager.slots[0].xPos) < 67584) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The width is in fixed point and the test is inclusive, so isWithinX(80 << 8) accepts exactly
     * 80 px.
     */
    private boolean isWithinX(int width) {
        if (Math.abs(xPos - SceneManager.slots[0].xPos) <= width) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called with 0, this requires exactly equal yPos, fraction included.
     */
    private boolean isWithinY(int width) {
        if (Math.abs(yPos - SceneManager.slots[0].yPos) <= width) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The new limit is 20, 40, 60, 80 or 100 ticks.
     */
    private void resetTimer() {
        waitTimer = 0;
        waitLimit = Math.abs(Game.random.nextInt() % 5);
        waitLimit = waitLimit * 20 + 20;
    }

    /**
     * Returns true once every waitLimit calls and restarts the count. Before the first resetTimer,
     * waitLimit is 0, so every call returns true.
     */
    private boolean tickTimer() {
        waitTimer++;
        if (waitTimer >= waitLimit) {
            waitTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The widths are pixels. It also requires isFacingPlayer.
     */
    private boolean isNearPlayerWithin(int xw, int yw) {
        Actor player = SceneManager.slots[0];
        if (isWithinX(xw << 8) && isWithinY(yw << 8) && isFacingPlayer(player)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A player to the right gives flags[0], and any other position gives its negation. Equal x
     * counts as the player being to the left.
     */
    private boolean isFacingPlayer(Actor player) {
        boolean inFront;
        if (xPos - player.xPos < 0) {
            inFront = flags[0];
        } else {
            inFront = !flags[0];
        }
        return inFront;
    }

    // true when the way ahead is blocked (no ground, a wall or the level edge)
    private boolean isBlockedAhead(boolean dir) {
        // dir steers only the ground probe. The wall and edge probes use flags[0]. The wall probe
        // can also snap the position.
        if (hasGroundAhead(dir) && !hitsWall(flags[0]) && !isEdge(xPos >> 8, flags[0])) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Limits of 0 and 0 mean no patrol range. Otherwise it is true at or past leftLimit with
     * flags[0] false, or at or past rightLimit with flags[0] true.
     */
    private boolean isAtBoundary() {
        if (leftLimit == 0 && rightLimit == 0) {
            return false;
        }
        if (xPos <= leftLimit && !flags[0]) {
            return true;
        }
        return xPos >= rightLimit && flags[0];
    }

    /**
     * Probes 16 px ahead. The right end is SceneManager.limitRight plus the screen width, and the
     * left end is pixel 0. For example, limitRight 400 with width 240 makes x 625 with flag true
     * an edge, since 641 >= 640.
     */
    private static boolean isEdge(int x, boolean flag) {
        int dx = x + (flag ? 16 : -16);
        if (dx >= SceneManager.limitRight + Game.screenWidth && flag) {
            return true;
        }
        return dx <= 0 && !flag;
    }

    /**
     * Both side probes run on every call, because the left one is evaluated before the flag, and
     * either may snap the position and record a side tile. Only the side matching flag decides the
     * result.
     */
    private boolean hitsWall(boolean flag) {
        if (checkHorizontalCollision(-1, true) && !flag) {
            return true;
        }
        return checkHorizontalCollision(1, true) && flag;
    }

    /**
     * Looks at the tile row just below the feet, in the column one pixel past the leading edge,
     * shifted one more column by flags[0]. Type 3 or above counts as ground, unless the tile below
     * it is a slope (5 or 6).
     */
    private boolean hasGroundAhead(boolean dir) {
        // With tileHeight 16, a foot at pixel 100 gives row 101 / 16 = 6.
        int h = (yPos >> 8) + bounds[3];
        h++;
        h /= Game.tileHeight;
        int j = 0;
        // The right probe returns false at the level's right end, computed from Game.tileCols[0] *
        // tileWidth, so actors do not walk off the map.
        if (!dir) {
            j = ((xPos >> 8) + bounds[0] - 1) / Game.tileWidth;
        } else {
            j = ((xPos >> 8) + bounds[2] + 1) / Game.tileWidth;
            int lvlBound = Game.tileCols[0] * Game.tileWidth;
            if (((xPos >> 8) + bounds[2] + 1) >= lvlBound) {
                return false;
            }
        }
        if (Game.getTileType(j + (flags[0] ? 1 : -1), h) >= 3) {
            if (Game.getTileType(j, h + 1) == 5) {
                return false;
            }
            if (Game.getTileType(j, h + 1) == 6) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Probes one vertical edge of the body box for wall tiles (type 3), snaps the position flush
     * against any found, and records the tile in leftTile or rightTile. It returns true on a wall.
     * With check set, the probe column is one pixel outward and the tile is recorded even without
     * a hit.
     */
    private boolean checkHorizontalCollision(int dir, boolean check) {
        // These kinds pass through walls and record nothing. Kind 33 does so only in state 6.
        if (kind == 11 || kind == 12 || kind == 13 || kind == 14 || kind == 23 || kind == 24 || kind == 33 && state == 6 || kind == 16) {
            return false;
        }
        int opposite = xPos >> 8;
        if (dir == -1) {
            opposite += bounds[0];
            if (check) {
                opposite--;
            }
        } else {
            opposite += bounds[2];
            if (check) {
                opposite++;
            }
        }
        int tileX = 0;
        // A negative pixel maps to column -1 rather than to column 0, as integer division would
        // give.
        if (opposite < 0) {
            tileX = -1;
        } else {
            tileX = opposite / Game.tileWidth;
        }
        // Rows are taken one pixel inside the top and bottom of the box, so the tile the actor
        // stands on is not read as a wall. They are scanned from the bottom up.
        int tileY0 = (yPos >> 8) + bounds[1] + 1;
        tileY0 /= Game.tileHeight;
        int tileY1 = (yPos >> 8) + bounds[3] - 1;
        tileY1 /= Game.tileHeight;
        byte tile = 0;
        for (int i = tileY1; i >= tileY0; i--) {
            tile = Game.getTileType(tileX, i);
            if (tile != 3) {
                continue;
            }
            // The snap keeps the probed edge just outside the wall. With tileWidth 16, tileX 5 and
            // right edge offset 8, the right side gives 80 - 1 - 8 = 71 px, so the edge lands at
            // pixel 79.
            if (dir == -1 || dir == 0 && flags[0]) {
                xPos = (tileX + 1) * Game.tileWidth - bounds[0];
                xPos = xPos << 8;
            } else {
                xPos = tileX * Game.tileWidth - 1 - bounds[2];
                xPos = xPos << 8;
            }
            check = true;
            break;
        }

        // A hit forces recording. Without a hit, the tile recorded is the last one read (the top
        // row), or 0 if no row was read.
        if (check) {
            if (dir == -1) {
                leftTile = tile;
            } else if (dir == 1) {
                rightTile = tile;
            }
        }
        if (tile == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Probes the top or bottom edge of the box against the tile row there and snaps flush on a
     * hit. It records topTile or bottomTile. Ceilings are type 3, floors are types 3 and 4, and
     * slopes are handled first for some kinds. With check set, the probe row is one pixel further
     * out.
     */
    private boolean checkVerticalCollision(int dir, boolean check) {
        if (kind == 13 || kind == 11 || kind == 12 || kind == 14) {
            return false;
        }
        // Every column under the box from its left to its right edge is tested.
        int tileX = ((xPos >> 8) + bounds[0]) / Game.tileWidth;
        int tileXEnd = ((xPos >> 8) + bounds[2]) / Game.tileWidth;
        int top = yPos >> 8;
        // dir 0 probes the row at the position itself.
        if (dir < 0) {
            top += bounds[1];
            if (check) {
                top--;
            }
        } else if (dir > 0) {
            top += bounds[3];
            if (check) {
                top++;
            }
        }
        top = top / Game.tileHeight;
        byte tile = 0;
        // slope tiles: 5 rises to the right, 6 rises to the left
        if (ySpeed >= 0 && (kind <= Game.slopeKindMax || kind == 5 || kind == 7 || kind == 6 || kind == 17)) {
            // Slopes are snapped to only while not rising. This applies to kinds up to
            // Game.slopeKindMax and to kinds 5, 6, 7 and 17, and which neighbouring tiles are
            // tried first depends on flags[0].
            boolean facing = flags[0];
            
            boolean onSlope = false;
            int px = ((xPos >> 8) + bounds[2]) / Game.tileWidth;
            // pxSmall is the distance from the right edge to the right side of its tile. With
            // tileWidth 16 and right edge at pixel 83 it is 16 - 1 - 3 = 12, so the feet sit 12 px
            // below the row top. That shrinks as x grows.
            int pxSmall = Game.tileWidth - 1 - ((xPos >> 8) + bounds[2]) % Game.tileWidth;
            int pyUp = ((yPos >> 8) + (facing ? 1 : 0)) / Game.tileHeight;
            int pxLeft = ((xPos >> 8) + bounds[0]) / Game.tileWidth;
            int pxLeftSmall = ((xPos >> 8) + bounds[0]) % Game.tileWidth;
            int pyDown = ((yPos >> 8) + (facing ? 0 : 1)) / Game.tileHeight;
            // The first two tests cover a slope in the tile at the feet. The rest try the row
            // above or below and the next column, so the snap continues across tile boundaries.
            if (Game.getTileType(px, pyUp) == 5) {
                onSlope = true;
                yPos = pyUp * Game.tileHeight - 1 - bounds[3] + pxSmall;
                yPos = yPos << 8;
            } else if (Game.getTileType(pxLeft, pyDown) == 6) {
                onSlope = true;
                if (!facing) {
                    yPos = pyDown * Game.tileHeight - 1 - bounds[3] + pxLeftSmall;
                    yPos = yPos << 8;
                } else {
                    yPos = pyDown * Game.tileHeight - bounds[3] + pxLeftSmall;
                    yPos = yPos << 8;
                }
            } else if (facing) {
                if (Game.getTileType(px, pyUp + 1) == 5) {
                    onSlope = true;
                    yPos = (pyUp + 1) * Game.tileHeight - bounds[3] + pxSmall;
                    yPos = yPos << 8;
                } else if (Game.getTileType(px + 1, pyUp) == 5) {
                    onSlope = true;
                    yPos = (pyUp + 1) * Game.tileHeight - 1 - bounds[3];
                    yPos = yPos << 8;
                } else if (Game.getTileType(pxLeft, pyDown - 1) == 6) {
                    onSlope = true;
                    yPos = (pyDown - 1) * Game.tileHeight - 1 - bounds[3] + pxLeftSmall;
                    yPos = yPos << 8;
                }
            } else if (Game.getTileType(px, pyUp - 1) == 5) {
                onSlope = true;
                yPos = (pyUp - 1) * Game.tileHeight - 1 - bounds[3] + pxSmall;
                yPos = yPos << 8;
            } else if (Game.getTileType(pxLeft, pyDown + 1) == 6) {
                onSlope = true;
                yPos = (pyDown + 1) * Game.tileHeight - bounds[3] + pxLeftSmall;
                yPos = yPos << 8;
            } else if (Game.getTileType(pxLeft - 1, pyDown) == 6) {
                onSlope = true;
                yPos = (pyDown + 1) * Game.tileHeight - 1 - bounds[3];
                yPos = yPos << 8;
            }
            // A slope contact counts as tile 5, is recorded, and skips the flat-tile scan. Since
            // only types 3 and 4 return true, update does not cancel the fall, and the snap holds
            // the actor on the slope instead.
            if (onSlope) {
                tile = 5;
                check = true;
            }
        }
        // Kinds 4 and 20 run the same slope logic with the facing inverted, and they do so whether
        // or not they are rising.
        if (kind == 4 || kind == 20) {
            boolean facing = !flags[0];
            
            boolean onSlope = false;
            int px = ((xPos >> 8) + bounds[2]) / Game.tileWidth;
            int pxSmall = Game.tileWidth - 1 - ((xPos >> 8) + bounds[2]) % Game.tileWidth;
            int pyUp = ((yPos >> 8) + (facing ? 1 : 0)) / Game.tileHeight;
            int pxLeft = ((xPos >> 8) + bounds[0]) / Game.tileWidth;
            int pxLeftSmall = ((xPos >> 8) + bounds[0]) % Game.tileWidth;
            int pyDown = ((yPos >> 8) + (facing ? 0 : 1)) / Game.tileHeight;
            if (Game.getTileType(px, pyUp) == 5) {
                onSlope = true;
                yPos = pyUp * Game.tileHeight - 1 - bounds[3] + pxSmall;
                yPos = yPos << 8;
            } else if (Game.getTileType(pxLeft, pyDown) == 6) {
                onSlope = true;
                if (!facing) {
                    yPos = pyDown * Game.tileHeight - 1 - bounds[3] + pxLeftSmall;
                    yPos = yPos << 8;
                } else {
                    yPos = pyDown * Game.tileHeight - bounds[3] + pxLeftSmall;
                    yPos = yPos << 8;
                }
            } else if (facing) {
                if (Game.getTileType(px, pyUp + 1) == 5) {
                    onSlope = true;
                    yPos = (pyUp + 1) * Game.tileHeight - bounds[3] + pxSmall;
                    yPos = yPos << 8;
                } else if (Game.getTileType(px + 1, pyUp) == 5) {
                    onSlope = true;
                    yPos = (pyUp + 1) * Game.tileHeight - 1 - bounds[3];
                    yPos = yPos << 8;
                } else if (Game.getTileType(pxLeft, pyDown - 1) == 6) {
                    onSlope = true;
                    yPos = (pyDown - 1) * Game.tileHeight - 1 - bounds[3] + pxLeftSmall;
                    yPos = yPos << 8;
                }
            } else if (Game.getTileType(px, pyUp - 1) == 5) {
                onSlope = true;
                yPos = (pyUp - 1) * Game.tileHeight - 1 - bounds[3] + pxSmall;
                yPos = yPos << 8;
            } else if (Game.getTileType(pxLeft, pyDown + 1) == 6) {
                onSlope = true;
                yPos = (pyDown + 1) * Game.tileHeight - bounds[3] + pxLeftSmall;
                yPos = yPos << 8;
            } else if (Game.getTileType(pxLeft - 1, pyDown) == 6) {
                onSlope = true;
                yPos = (pyDown + 1) * Game.tileHeight - 1 - bounds[3];
                yPos = yPos << 8;
            }
            if (onSlope) {
                tile = 5;
                check = true;
            }
        }
        
        // Ceilings stop only on type 3. Floors stop on 3 or 4, so type 4 blocks a fall but not a
        // jump.
        if (tile != 5) {
            for (int i = tileX; i <= tileXEnd; i++) {
                tile = Game.getTileType(i, top);
                if (dir < 0 && tile != 3) {
                    continue;
                }
                if (dir > 0 && (tile < 3 || tile > 4)) {
                    continue;
                }
                // Upward, the top of the box goes to the bottom of the tile row. Downward, the
                // feet go one pixel above the row: row 7 with tileHeight 16 and bottom offset 0
                // gives 111.
                if (dir == -1) {
                    yPos = (top + 1) * Game.tileHeight - bounds[1];
                    yPos = yPos << 8;
                } else if (dir == 1) {
                    yPos = top * Game.tileHeight - 1 - bounds[3];
                    yPos = yPos << 8;
                }
                check = true;
                break;
            }

        }
        // Without a hit and with check off, nothing is recorded, so the -1 set at the start of the
        // move stays.
        if (check) {
            if (dir < 0) {
                topTile = tile;
            } else if (dir > 0) {
                bottomTile = tile;
            }
        }
        // The result for upward probes is true only for type 3. For other directions, types 3 and
        // 4 count as blocking and a slope returns false.
        if (dir == -1) {
            if (tile == 3) {
                return true;
            } else {
                return false;
            }
        }
        if (tile >= 3 && tile <= 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pushes the player horizontally out of this actor's body box when both overlap vertically. It
     * moves the player at most 8 px (2048) per call and re-checks walls on the pushed side. It
     * returns true only when a push happened, which kind 4 uses as its pickup trigger.
     */
    private boolean pushOutOfPlayer() {
        if (!flags[3]) {
            return false;
        }
        Actor player;
        // Inactive actors, and a player standing in kind 0 state 0, are not pushed.
        if ((player = SceneManager.slots[0]).state == 0 && player.kind == 0) {
            return false;
        }
        // Vertical overlap, with inclusive edges, is required. Otherwise the player is above or
        // below and is left alone.
        if (yPos + (bounds[1] << 8) > player.yPos + (player.bounds[3] << 8)) {
            return false;
        }
        if (yPos + (bounds[3] << 8) < player.yPos + (player.bounds[1] << 8)) {
            return false;
        }
        // The target puts the player's right edge at this actor's left edge, or the reverse. For
        // example, this actor at 200 px with left -10 and a player right edge of 8 gives 182 px. A
        // player at 190 px (8 px over) is snapped there, and one at 195 px moves 8 px minus its
        // own speed.
        if (xPos > player.xPos) {
            int targetX = xPos + (bounds[0] - player.getBounds()[2] << 8);
            if (player.xPos > targetX) {
                if (player.xPos - targetX > 2048) {
                    player.xPos -= 2048 + player.xSpeed;
                } else {
                    player.xPos = targetX;
                }

                // The wall check keeps a push from driving the player into a wall. It snaps the
                // player back out if needed.
                player.checkHorizontalCollision(-1, false);
                return true;
            }
        } else {
            int targetX = xPos + (bounds[2] - player.getBounds()[0] << 8);
            if (player.xPos < targetX) {
                if (targetX - player.xPos > 2048) {
                    player.xPos += 2048 - player.xSpeed;
                } else {
                    player.xPos = targetX;
                }

                player.checkHorizontalCollision(1, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Changes this actor into another kind in place and starts it in state param. slot, params,
     * stats and facing are kept, and the sheet, images and camera lead are reloaded.
     */
    public final void setKind(int newKind, int param, boolean freeOld) {
        int oldKind = kind;
        kind = newKind;
        // SceneManager.objectIds tracks the kind per slot and must stay in step with kind.
        SceneManager.objectIds[slot] = kind;
        // The sheet object is shared through SceneManager.groups. Dropping its image here affects
        // every actor holding the old group, so it happens only when freeOld is set and
        // SceneManager.isFree agrees.
        if (freeOld && SceneManager.isFree(oldKind)) {
            sheet.image = null;
        }
        sheet = SceneManager.groups[newKind];
        cameraLeadX = flags[0] ? -44 : 44;
        // Images are loaded and the sheet's image selected before setState, since the first frame
        // is drawn from it.
        Game.loadNpcImages();
        sheet.selectImage();
        setState(param, 1);
    }

    /**
     * Queues a number in one of the first eight slots, with velocity 10, so it rises 55 px over 10
     * frames like the others. The first argument is the value and the other two its pixel x and y.
     * The style and rise fields are left as they are.
     */
    private void addEffect(int kind, int param, int param2) {
        int index = 0;
        for (int i = 0; i < 8; i++) {
            if (effectData[i * 6] == 0) {
                break;
            }
            index++;
        }

        // When all eight slots are busy, the number is dropped.
        if (index >= 8) {
            return;
        } else {
            effectsActive = true;
            effectData[index * 6] = kind;
            effectData[index * 6 + 1] = param;
            effectData[index * 6 + 2] = param2;
            effectData[index * 6 + 5] = 10;
            return;
        }
    }
}

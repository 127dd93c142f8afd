/**
 * Static helpers that read and write the shared GameState and Level fields to set up rounds, step
 * through a tour of stages and draw the level-related screens. setupRound takes the next slot from
 * nextIndex and either picks a random world and stage or uses the slot as the world, then
 * refreshes colours through applyPalette. resetProgress sets stageIndex to -1 so that each later
 * advanceStage call moves to the next (level code, parameter) pair in Level.stageList.
 * worldFromCode turns each code back into a world. The draw methods paint icons, a route chart, a
 * sliding progress bar and a count screen.
 */
final class LevelScreen {

    // Picks the two background colours of the current world, only when the world changed
    final static void applyPalette() {
        // Level.paletteWorld caches the world whose colours are set, so the colours are only
        // reassigned when the world changes; the values set before the switch stay in place for
        // worlds outside 0..4, such as the 6 from worldFromCode.
        if (GameState.world != Level.paletteWorld) {
            GameState.paletteLight = 0xbafbff;
            GameState.paletteDark = 0x30a1fd;
            switch (GameState.world) {
                case 0:
                    GameState.paletteLight = 0xbafbff;
                    GameState.paletteDark = 0x30a1fd;
                    break;
                case 1:
                    GameState.paletteLight = 0xf9e1e0;
                    GameState.paletteDark = 0xed644e;
                    break;
                case 2:
                    GameState.paletteLight = 0xf9e7cb;
                    GameState.paletteDark = 0xbb8b19;
                    break;
                case 3:
                    GameState.paletteLight = 0xccffe2;
                    GameState.paletteDark = 0x06cc85;
                    break;
                case 4:
                    GameState.paletteLight = 0xecdefc;
                    GameState.paletteDark = 0xcc5afc;
                    break;
            }
            Level.paletteWorld = GameState.world;
        }
    }

    // Level codes 15..29 come in groups of three per world
    final static int worldFromCode(int code) {
        // Codes 15..29 map to (code - 15) / 3, so code 22 gives world 2; any other code falls
        // through to 6.
        switch (code) {
            case 15:
            case 16:
            case 17:
                return 0;
            case 18:
            case 19:
            case 20:
                return 1;
            case 21:
            case 22:
            case 23:
                return 2;
            case 24:
            case 25:
            case 26:
                return 3;
            case 27:
            case 28:
            case 29:
                return 4;
        }
        return 6;
    }

    final static void setupRound() {
        int i = nextIndex();
        // Slot 5 makes a random round; slots 0..4 are used directly as the world.
        if (i == 5) {
            Level.roundType = 2;
            // Masking to 16 bits keeps the value non-negative, so % 5 yields a world from 0 to 4.
            GameState.world = (GameState.random.nextInt() & 0xffff) % 5;
            // The shift runs before the mask, giving four bits per world spaced three apart; only
            // bits 0..2 are tested below, so a mask of 0b101 allows stages 0 and 2.
            int s = Util.readValue(541) >> (GameState.world * 3) & 0xf;
            // Draw stages until one that is allowed in this world's bit mask
            do {
                GameState.stage = (GameState.random.nextInt() & 0xffff) % 3;
            } while ((s & (1 << GameState.stage)) == 0);
            GameState.texts[1] = Util.getText(GameState.textData, 74);
            GameState.vars[2] = 1;
            // Inverse of worldFromCode: world 2, stage 1 gives code 22.
            Level.levelCode = (15 + (GameState.world * 3) + GameState.stage);
            GameState.mode = 12;
        } else {
            Level.roundType = 10;
            GameState.world = i;
            GameState.vars[2] = 0;
            GameState.mode = 10;
        }
        applyPalette();
    }

    final static void resetProgress() {
        GameState.tourStarted = true;
        Level.stageIndex = -1;
        GameState.stageTimer = 0;
        GameState.loadResource(101, false);
        GameState.startLoading();
    }

    final static void drawLifeIcons(int startX, int startY, int count) {
        GameState.sprites[1].setPalette(6);
        int i = 0;
        while (i < count) {
            // Only the selected icon uses startY; the others are drawn at y 5.
            if (i == GameState.selection) {
                GameState.drawButton(140, startX + 2 + 1, startY, true);
            } else {
                GameState.drawButton(140, startX + 2 + 1, 5, false);
            }
            GameState.sprites[1].drawString(GameState.graphics, GameState.texts[4 + i], 69, startX + 6 + 1, 20);
            // The overlay frame is drawn when bit i of unlockedMask is clear.
            if ((GameState.unlockedMask & (1 << i)) != (1 << i)) {
                GameState.interfaceSprites[0].drawFrame(GameState.graphics, 30, 155, startX + 2 - 2, 0, 0, 0);
            }
            // Icons sit 29 pixels apart.
            startX += 29;
            i++;
        }
    }

    final static void advanceStage() {
        GameState.startTransition(0, 60);
        GameState.mode = 1;
        Level.stageIndex++;
        // Entries are pairs, with the level code at even indices and its parameter right after it;
        // code 25 gives stage 1 and world 3.
        GameState.stage = (Level.stageList[2 * Level.stageIndex] - 15) % 3;
        GameState.world = worldFromCode(Level.stageList[2 * Level.stageIndex]);
        GameState.stageTimer = 0;
        GameState.stageParam = Level.stageList[2 * Level.stageIndex + 1];
        GameState.loadResource(Level.stageList[2 * Level.stageIndex], true);
        // The fifth pair (index 4) loads two extra resources and marks the final stage; the others
        // load resource 101.
        if (Level.stageIndex == 4) {
            GameState.loadResource(141, true);
            GameState.loadResource(44, true);
            Level.finalStage = true;
        } else {
            GameState.loadResource(101, true);
        }
        GameState.startLoading();
    }

    final static void drawPathMap(int count, byte[] route, int startIndex) {
        int offsetX = 0;
        GameState.sprites[1].setPalette(6);
        GameState.drawChart(38, 120, 112, 83, true, true, 7, 5, 10, 10, true, 0, 2, GameState.unitMode == 2 ? "Z" : "T", "%");
        GameState.graphics.setColor(16711680);
        // Each 20 route units map to 16 pixels, measured upward from y 117: value 45 gives 2*16 +
        // 5*16/20 = 36, so y is 81.
        GameState.vars[1] = 117 - ((offsetX + route[startIndex] / 20 * 16) + (route[startIndex] % 20 * 16 / 20));
        int j = 36;
        GameState.graphics.fillArc(j, GameState.vars[1], 6, 6, 0, 360);
        GameState.vars[2] = j;
        GameState.vars[3] = GameState.vars[1];
        // Points are spaced 16 pixels apart from x 36; vars[2] and vars[3] hold the previous point
        // so each segment joins it to the current one.
        for (int i = 2; i <= count; i++) {
            GameState.vars[1] = 117 - ((offsetX + route[startIndex + i] / 20 * 16) + (route[startIndex + i] % 20 * 16 / 20));
            GameState.vars[0] = 36 + ((i - 1) * 16);
            // Pulsing ring around the last point
            if (i == count && GameState.timer >= 3000) {
                // The ring grows from 6 to 13 pixels, and shifting it by half the growth keeps it
                // roughly centred on the dot.
                int c = GameState.frameCounter % 8;
                GameState.graphics.drawArc(GameState.vars[0] - (c >> 1), GameState.vars[1] - (c >> 1), 6 + c, 6 + c, 0, 360);
            }
            // Three-pixel-thick segment to the previous point
            int j2 = -1;
            while (j2 < 2) {
                // The +3 offsets aim at the centre of the 6-pixel dots.
                GameState.graphics.drawLine(GameState.vars[0] + 3, GameState.vars[1] + 3 + j2, GameState.vars[2] + 3, GameState.vars[3] + 3 + j2);
                j2++;
            }
            GameState.graphics.fillArc(GameState.vars[0], GameState.vars[1], 6, 6, 0, 360);
            GameState.vars[2] = GameState.vars[0];
            GameState.vars[3] = GameState.vars[1];
        }
    }

    final static void drawProgressBar(boolean handleFilled, boolean drawFrame) {
        int scrollX = (Level.barScroll - 18);
        if (scrollX < 0) {
            scrollX = 0;
        }
        // Once vars[14] + vars[15] equals vars[13], the bar slides faster each frame: at barScroll
        // 50 the step is 1 + (10*20)/18 = 12, giving 62; the last step can go past 176.
        if (GameState.vars[14] + GameState.vars[15] == GameState.vars[13] && Level.barScroll < 176) {
            Level.barScroll += 1 + (((Level.barScroll * 20) / 100) * 20) / 18;
        }
        if (handleFilled) {
            Util.drawBadge(44 - scrollX, 46, GameState.vars[14], false);
        }
        if (drawFrame) {
            int i = 132 - scrollX;
            // The right badge stops at x 88, and barLocked makes effect 7 fire only the first time
            // it gets there.
            if (i < 88) {
                i = 88;
                if (!Level.barLocked) {
                    Level.barLocked = true;
                    GameState.triggerEffect(7);
                }
            }
            if (GameState.vars[14] >= GameState.vars[13]) {
                Util.drawBadge(i, 46, GameState.vars[14] + GameState.vars[15], false);
            } else {
                int j = 0;
                // The shown percentage is capped at 100 and shown as 0 when negative; frame 3 +
                // j/10 picks the tenth, so 57 uses frame 8.
                if (GameState.vars[14] + GameState.vars[15] > 100) {
                    j = 100;
                } else {
                    j = GameState.vars[14] + GameState.vars[15];
                }
                GameState.sprites[0].drawFrame(GameState.graphics, 0, i, 46, 0, 0, 0);
                GameState.sprites[0].drawFrame(GameState.graphics, 3 + (j / 10), i, 46, 0, 0, 0);
                GameState.sprites[1].setPalette(6);
                GameState.interfaceSprites[1].drawString(GameState.graphics, new StringBuffer().append("").append(j > 0 ? j : 0).append("%").toString(), i, 43, 17);
            }
        }
        if (GameState.gameMode == 4 && GameState.vars[10] % 3 == 0 && Level.barScroll == 0) {
            GameState.sprites[10].setPalette(0);
            GameState.sprites[10].drawFrame(GameState.graphics, 2, 88, 46, 0, 0, 0);
        }
    }

    final static void drawCountScreen() {
        GameState.interfaceSprites[2].drawFrame(GameState.graphics, 3, 88, 88, 0, 0, 0);

        Level.drawNumber(GameState.interfaceSprites[3], 45, 123, Level.countValue, true);
        GameState.sprites[1].setPalette(6);
        GameState.sprites[1].drawString(GameState.graphics, Util.getText(GameState.textData, 87), 56, 56, 20);
        if (Level.countValue == Level.countTarget) {
            // The frame index is countTarget / 34, so a target of 70 shows frame 2; like the
            // prompt below, it is drawn only after the count reaches its target.
            int count = 0 + Level.countTarget / 34;
            GameState.interfaceSprites[2].drawFrame(GameState.graphics, count, 146, 116, 0, 0, 0);
        }
        GameState.sprites[4].setPalette(1);
        GameState.sprites[4].drawString(GameState.graphics, new StringBuffer().append("").append(Level.countValue).toString(), 106, 86, 3);
        GameState.drawWorldTitle(GameState.graphics, GameState.world, 63);
        if (Level.countValue == Level.countTarget) {
            Util.drawPrompt(GameState.sprites[1], 88, 219, 33);
        }
    }
    

    final static int nextIndex() {
        // Cycles through slots 0..5 with an offset of two, so roundCounter 3 gives slot 5, the
        // random round.
        return (Level.roundCounter + 2) % 6;
    }
}

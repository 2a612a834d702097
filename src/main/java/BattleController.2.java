import javax.microedition.lcdui.Image;

public final class BattleController {
   private static Enemy[] enemies;
   private static Hero[] heroes;
   private static byte battleState = 0;
   private static int actionKind;
   private static boolean paused = false;
   private static byte mode = 0;
   private static int activeIndex;
   private static int activeHero;
   private static int animFrameA = 0;
   private static int animFrameB = 0;
   private static int actionTarget;
   private static int animFrameD;
   private static short[][] skillIds;
   private static int skillSlot;
   private static int cursorRow;
   private static int listOffset;
   private static int animFrame;
   private static short[] actionIds;
   private static int actionIndex;
   private static byte previousState;
   private static byte currentState;
   private static short actionCode;
   private static int[] enemyPositions;
   private static int battleFlags;
   private static Image backgroundImage;
   public static boolean active;
   public static int turnCount;
   public static int battleResult;
   public static int bonusC;
   public static int[] stageIds;
   private static Sprite heroSprite;
   private static Sprite enemySprite;
   private static Sprite effectSprite;
   private static byte[] enemyData;
   private static Image[] hudImages;
   private static int animFrame2;
   private static int shakeTimer;
   private static int selectedIndex;
   private static int pendingScene;
   private static int actionMode;
   private static boolean counterAttack;
   private static byte comboCount;
   private static boolean critical;

   static {
      actionKind = 0;
      activeIndex = 0;
      activeHero = 0;
      actionTarget = 0;
      animFrameD = 0;
      skillSlot = 0;
      cursorRow = 0;
      listOffset = 0;
      animFrame = 0;
      actionIndex = 0;
      previousState = 0;
      currentState = 0;
      actionCode = 0;
      enemyPositions = new int[]{97, 129, 69, 151, 38, 175};
      battleFlags = 0;
      backgroundImage = null;
      active = false;
      turnCount = 0;
      battleResult = 0;
      bonusC = 0;
      stageIds = new int[]{-1, 0, -1};
      heroSprite = null;
      enemySprite = null;
      effectSprite = null;
      enemyData = null;
      hudImages = new Image[3];
      animFrame2 = 0;
      shakeTimer = 0;
      selectedIndex = 0;
      pendingScene = 0;
      actionMode = 0;
      counterAttack = false;
      comboCount = 0;
      critical = false;
   }


   // Switches the battle into the given state and sets up the units' animations for it.
   private static void applyState(byte state) {
      previousState = battleState;
      currentState = state;
      stateSwitch:
      switch(state) {
      case 1:
         skillSlot = 0;
         actionIndex = 0;
         selectNextEnemy();
         actionKind = 1;

         for(int i = 0; i < heroes.length; i++) {
            if(heroes[i] != null && heroes[i].stats[1] > 0) {
               if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
                  heroes[i].animData[7] = 10;
                  actionCode = 10;
                  heroes[i].setAnimState(actionCode);
               } else {
                  heroes[i].animData[7] = 8;
                  actionCode = 8;
                  heroes[i].setAnimState(actionCode);
               }
            }
         }

         for(int i = 0; i < enemies.length; i++) {
            if(enemies[i] != null) {
               if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
                  enemies[i].animData[7] = 2;
                  actionCode = 2;
                  enemies[i].setAnimState(actionCode);
               } else {
                  enemies[i].animData[7] = 0;
                  actionCode = 0;
                  enemies[i].setAnimState(actionCode);
               }

               enemies[i].frame = 0;
            }
         }
         break;
      case 3:
         if((battleFlags & 1) == 0) {
            animFrameA = 0;
            selectNextEnemy();
         }
         break;
      case 4:
         switch(actionKind) {
         case 1:
         case 6:
            markAttackers();
            break;
         case 2: {
            int skillRow = 0;

            for(int i = 0; i < GameData.stageTable[stageIds[activeIndex]].length; i++) {
               if(GameData.stageTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                  skillRow = i;
                  break;
               }
            }

            switch(GameData.stageTable[stageIds[activeIndex]][skillRow][9]) {
            case 0:
               markAttackers();
               break;
            case 1:
               markMonsterActive();
               break;
            default:
               break;
            }
            break;
         }
         case 3:
            switch(GameData.actionTable[actionIds[actionIndex]][7]) {
            case 0:
               markAttackers();
               break;
            case 1:
               markMonsterActive();
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         if((battleFlags & 2) != 0) {
            switch(actionKind) {
            case 1:
            case 6: {
               Game.randomInt(100);
               short critRate = heroes[activeIndex].stats[8];
               heroes[activeIndex].animData[7] = 14;
               actionCode = 14;
               heroes[activeIndex].setAnimState(actionCode);
               break;
            }
            default:
               break;
            }
         } else {
            heroes[activeIndex].animData[7] = 12;
            actionCode = 12;
         }
         break;
      case 5:
         switch(actionKind) {
         case 1:
            if((battleFlags & 2) != 0) {
               int hitRate = calcHitRate(0, activeIndex, animFrameA);
               counterAttack = Game.randomInt(100) < hitRate;
               if(Game.randomInt(100) < heroes[activeIndex].stats[8]) {
                  critical = true;
               } else {
                  critical = false;
               }

               if(critical) {
                  System.out.println(new StringBuffer().append("DEBUG >>\u3000script fight:").append(activeIndex).append("号主角产生暴击：").toString());
                  heroes[activeIndex].animData[7] = 16;
                  actionCode = 16;
                  heroes[activeIndex].setAnimState(actionCode);
                  break;
               }

               heroes[activeIndex].animData[7] = 13;
               actionCode = 13;
               heroes[activeIndex].setAnimState(actionCode);
            } else {
               if(heroes[activeIndex] != null && heroes[activeIndex].stats[1] > 0) {
                  if(heroes[activeIndex].stats[1] < heroes[activeIndex].stats[2] / 10) {
                     heroes[activeIndex].animData[7] = 12;
                     actionCode = 12;
                     heroes[activeIndex].setAnimState(actionCode);
                  } else {
                     heroes[activeIndex].animData[7] = 8;
                     actionCode = 8;
                     heroes[activeIndex].setAnimState(actionCode);
                  }
               }
            }
            break;
         case 2:
            beginHeroTurn();
            break;
         case 3:
            heroes[activeIndex].animData[7] = 8;
            actionCode = 8;
            heroes[activeIndex].setAnimState(actionCode);
            Effects.pendingCommand = GameData.actionTable[actionIds[actionIndex]][9];
            Effects.Connection.sendCommand(Effects.pendingCommand);
            Effects.Connection.sendParam(0);
            Effects.Connection.sendPosition(36, 160);
            break;
         default:
            break;
         }
         break;
      case 6:
         switch(actionKind) {
         case 1:
         case 6:
            comboCount = 0;
            if((battleFlags & 2) != 0) {
               heroes[activeIndex].animData[7] = 15;
               actionCode = 15;
            } else {
               heroes[activeIndex].animData[7] = 12;
               actionCode = 12;
            }

            heroes[activeIndex].setAnimState(actionCode);
            break;
         case 2: {
            if(heroes[activeIndex] != null && heroes[activeIndex].stats[1] > 0) {
               if(heroes[activeIndex].stats[1] < heroes[activeIndex].stats[2] / 10) {
                  heroes[activeIndex].animData[7] = 12;
                  actionCode = 12;
                  heroes[activeIndex].setAnimState(actionCode);
               } else {
                  heroes[activeIndex].animData[7] = 8;
                  actionCode = 8;
                  heroes[activeIndex].setAnimState(actionCode);
               }
            }

            System.out.println("耗魔");
            short skillId = skillIds[activeIndex][skillSlot];
            heroes[activeIndex].stats[11] -= GameData.spellTable[skillId][GameData.stageTable[stageIds[activeIndex]][skillSlot][6] + 1];
            break;
         }
         default:
            break;
         }
         break;
      case 7:
         runRoundEnd();
         break;
      case 8:
         pickAliveFighter();
         break;
      case 9:
         switch(actionMode) {
         case 1:
            markTargets();
            break;
         case 2:
            switch(enemies[activeHero].getData()[9]) {
            case 0:
               markTargets();
               break;
            case 1:
               markHeroActive();
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         if((battleFlags & 2) != 0) {
            switch(actionMode) {
            case 1:
               enemies[activeHero].animData[7] = 4;
               actionCode = 4;
               break;
            case 2:
               actionCode = enemies[activeHero].animData[7] = enemies[activeHero].getData()[13];
               break;
            default:
               break;
            }
         } else {
            enemies[activeHero].animData[7] = 0;
            actionCode = 0;
            enemies[activeHero].setAnimState(actionCode);
         }

         enemies[activeHero].frame = 0;
         break;
      case 10:
         if((battleFlags & 2) != 0) {
            switch(actionMode) {
            case 1: {
               int hitRate = calcHitRate(1, activeHero, animFrameB);
               counterAttack = Game.randomInt(100) < hitRate;
               enemies[activeHero].animData[7] = 1;
               actionCode = 1;
               break;
            }
            case 2:
               actionCode = enemies[activeHero].animData[7] = enemies[activeHero].getData()[13];
               enemies[activeHero].setAnimState(actionCode);
               Effects.pendingCommand = enemies[activeHero].animData[7] = enemies[activeHero].getData()[13];
               Effects.Connection.sendCommand(Effects.pendingCommand);
               Effects.Connection.sendParam(0);
               Effects.Connection.sendPosition(36, 160);
               enemies[activeHero].frame = 0;
               break;
            default:
               break;
            }
         } else {
            enemies[activeHero].animData[7] = 0;
            actionCode = 0;
            enemies[activeHero].setAnimState(actionCode);
         }

         enemies[activeHero].frame = 0;
         break;
      case 11:
         comboCount = 0;
         if((battleFlags & 2) != 0) {
            switch(actionMode) {
            case 1:
               enemies[activeHero].animData[7] = 5;
               actionCode = 5;
               enemies[activeHero].frame = 0;
               if(heroes[animFrameB] != null && heroes[animFrameB].stats[1] > 0) {
                  if(heroes[animFrameB].stats[1] < heroes[animFrameB].stats[2] / 10) {
                     heroes[animFrameB].animData[7] = 10;
                     actionCode = 10;
                     heroes[animFrameB].setAnimState(actionCode);
                  } else {
                     heroes[animFrameB].animData[7] = 8;
                     actionCode = 8;
                     heroes[animFrameB].setAnimState(actionCode);
                  }
               }
               break;
            case 2:
               enemies[activeHero].animData[7] = 0;
               actionCode = 0;
               enemies[activeHero].setAnimState(actionCode);
               enemies[activeHero].frame = 0;
               break;
            default:
               break;
            }
         } else {
            enemies[activeHero].animData[7] = 0;
            actionCode = 0;
            enemies[activeHero].setAnimState(actionCode);
            enemies[activeHero].frame = 0;
         }
         break;
      case 12:
         runRoundStart();
         break;
      case 13:
         resetHeroTurns();
         break;
      case 17:
         Game.textScrollY = -33;
         skillSlot = 0;
         cursorRow = 0;
         listOffset = 0;
         actionKind = 2;
         break;
      case 18:
         initBattleItems();
         break;
      case 26:
         enterScene(pendingScene = Game.randomInt(5) + 16);
         break;
      case 27:
         enterScene(pendingScene = Game.randomInt(5) + 16);
         break;
      case 28:
         nextScene();
         break;
      case 29:
         restartScene();
         break;
      case 40:
         enterScene(Game.randomInt(16));

         for(int i = 0; i < heroes.length; i++) {
            if(heroes[i] != null && heroes[i].stats[1] > 0) {
               if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
                  heroes[i].animData[7] = 10;
                  actionCode = 10;
                  heroes[i].setAnimState(actionCode);
               } else {
                  heroes[i].animData[7] = 8;
                  actionCode = 8;
                  heroes[i].setAnimState(actionCode);
               }
            }
         }

         for(int i = 0; i < enemies.length; i++) {
            if(enemies[i] != null) {
               if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
                  enemies[i].animData[7] = 2;
                  actionCode = 2;
                  enemies[i].setAnimState(actionCode);
               } else {
                  enemies[i].animData[7] = 0;
                  actionCode = 0;
                  enemies[i].setAnimState(actionCode);
               }

               enemies[i].frame = 0;
            }
         }
         break;
      case 50:
         // Scans for a living hero; once one is found the target falls back to the active hero.
         while(true) {
            actionTarget = 0;
            while(true) {
               if(heroes[actionTarget] != null) {
                  if(heroes[actionTarget].stats[1] <= 0) {
                     if(++actionTarget > heroes.length - 1) {
                        break;
                     }
                     continue;
                  }

                  actionTarget = activeIndex;
                  break stateSwitch;
               }

               actionTarget++;
            }
         }
      case 51:
         selectBattleAction();
         break;
      case 52:
         chooseRandomTarget();
         break;
      case 53:
         pickRandomHero();
         break;
      case 54:
         switch(enemies[activeHero].getData()[9]) {
         case 0:
            markHeroPair();
            break;
         case 1:
            clearMonsterActive();
            break;
         default:
            break;
         }

         actionCode = enemies[activeHero].animData[7] = enemies[activeHero].getData()[13];
         Effects.pendingCommand = enemies[activeHero].animData[7] = enemies[activeHero].getData()[13];
         Effects.Connection.sendCommand(Effects.pendingCommand);
         Effects.Connection.sendParam(0);
         Effects.Connection.sendPosition(36, 160);
         enemies[activeHero].setAnimState(actionCode);
         enemies[activeHero].frame = 0;
         break;
      case 55:
         settleDeadEnemies();
         break;
      case 56:
         loadData();
         break;
      case 57:
         Effects.Connection.sendPosition(90, 160);
         Effects.Connection.sendCommand(37);
         Effects.Connection.sendParam(0);
         break;
      default:
         break;
      }

      battleState = currentState;
   }

   private static void nextScene() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null && heroes[i].stats[1] > 0) {
            if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
               heroes[i].animData[7] = 10;
               actionCode = 10;
               heroes[i].setAnimState(actionCode);
            } else {
               heroes[i].animData[7] = 8;
               actionCode = 8;
               heroes[i].setAnimState(actionCode);
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
               enemies[i].animData[7] = 2;
               actionCode = 2;
               enemies[i].setAnimState(actionCode);
            } else {
               enemies[i].animData[7] = 0;
               actionCode = 0;
               enemies[i].setAnimState(actionCode);
            }

            enemies[i].frame = 0;
         }
      }

      resetUnitPositions();
      enterScene(pendingScene + 5);
   }

   private static void restartScene() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null && heroes[i].stats[1] > 0) {
            if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
               heroes[i].animData[7] = 10;
               actionCode = 10;
               heroes[i].setAnimState(actionCode);
            } else {
               heroes[i].animData[7] = 8;
               actionCode = 8;
               heroes[i].setAnimState(actionCode);
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
               enemies[i].animData[7] = 2;
               actionCode = 2;
               enemies[i].setAnimState(actionCode);
            } else {
               enemies[i].animData[7] = 0;
               actionCode = 0;
               enemies[i].setAnimState(actionCode);
            }

            enemies[i].frame = 0;
         }
      }

      resetUnitPositions();
      enterScene(pendingScene + 5);
   }

   private static void markHeroActive() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].highlighted = true;
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i == activeHero) {
               enemies[i].highlighted = true;
               enemies[i].spriteX = 69;
               enemies[i].spriteY = 151;
            } else {
               enemies[i].highlighted = false;
            }
         }
      }

   }

   private static void markMonsterActive() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i == activeIndex) {
               heroes[i].highlighted = true;
               heroes[i].spriteX = 175;
               heroes[i].spriteY = 204;
            } else {
               heroes[i].highlighted = false;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            enemies[i].highlighted = true;
         }
      }

   }

   private static void markTargets() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i == animFrameB) {
               heroes[i].highlighted = true;
               heroes[i].spriteX = 175;
               heroes[i].spriteY = 204;
            } else {
               heroes[i].highlighted = false;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i == activeHero) {
               enemies[i].highlighted = true;
               enemies[i].spriteX = 69;
               enemies[i].spriteY = 151;
            } else {
               enemies[i].highlighted = false;
            }
         }
      }

   }

   private static void markAttackers() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i == activeIndex) {
               heroes[i].highlighted = true;
               heroes[i].spriteX = 175;
               heroes[i].spriteY = 204;
            } else {
               heroes[i].highlighted = false;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i == animFrameA) {
               enemies[i].highlighted = true;
               enemies[i].spriteX = 69;
               enemies[i].spriteY = 151;
            } else {
               enemies[i].highlighted = false;
            }
         }
      }

   }

   private static void markSelectedPair() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i != activeIndex && i != actionTarget) {
               heroes[i].highlighted = false;
            } else {
               heroes[i].highlighted = true;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            enemies[i].highlighted = false;
         }
      }

   }

   private static void markAllMonsters() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].highlighted = true;
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            enemies[i].highlighted = false;
         }
      }

   }

   private static void markHeroPair() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].highlighted = false;
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i != activeHero && i != animFrameD) {
               enemies[i].highlighted = false;
            } else {
               enemies[i].highlighted = true;
            }
         }
      }

   }

   private static void clearMonsterActive() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].highlighted = false;
         }
      }

   }
}

/*
 * Loads one map from the bundled map.bin resource, draws it with the game's entities on a 240x320
 * screen, and answers tile and box collision queries. loadMap must run first: it reads the layer
 * arrays, loads tile images, pre-builds flipped copies, sizes the view window and fills
 * obstructGrid. render then stores the camera and draws the ground, build and cover layers in turn
 * with entities from GameWorld. The ground and build passes also rewrite obstructGrid for the
 * cells they visit, so obstacle changes made through setTile reach that grid when those cells are
 * next drawn. All state is static, so one map is live at a time until unload clears it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All members are static; the class holds no instance state.
 */
public final class TileMap {
  // 世界大小
  public static short worldWidth;

  /**
   * Like worldWidth, it is computed in loadMap as tiles times tile size and narrowed to short, so
   * a map taller than 32767 pixels wraps.
   */
  public static short worldHeight;

  // 地图大小，以tile为单位。
  private static short mapCols;

  /**
   * Together with mapCols it fixes the length of every per-cell array, which is indexed as row *
   * mapCols + col.
   */
  private static short mapRows;

  // 地图的tile宽高
  public static byte tileWidth;

  /**
   * Read as a signed byte, so it must be a positive value below 128; loadMap and render divide by
   * it.
   */
  public static byte tileHeight;

  // 地图数值组
  // 每个值对应要显示的图片的索引
  private static short[] groundTiles;

  /**
   * Building (x) layer image ids; a negative id marks an empty cell. drawBuildLayer also treats
   * any cell it draws here as an obstacle in obstructGrid.
   */
  private static short[] buildTiles;

  /**
   * Cover (b) layer image ids, drawn after the animated entities in both draw orders.
   */
  private static short[] coverTiles;

  /**
   * Obstacle layer: 0 means passable and any other value blocks. It is the source for
   * obstructGrid, resolveCollision and isBlocked.
   */
  private static short[] obstacleTiles;

  /**
   * Per-cell values written only through setTile layer 3; loadMap allocates it zero-filled.
   */
  private static short[] spareTiles;

  /**
   * Per-cell flip bits, read only when mapFlag has 0x10: 0x10/0x20 for ground, 0x01/0x02 for
   * build, 0x04/0x08 for cover. In each pair the low bit alone picks the mirror copy, the high bit
   * alone the mirror-plus-180 copy, and both bits together the 180 rotation.
   */
  private static byte[] tileFlags;

  // 根据tile大小计算显示区域
  private static byte viewCols;

  /**
   * Rows drawn per frame, computed once in loadMap; see the worked example there.
   */
  private static byte viewRows;

  // 渲染相关数据
  private static int cameraX;

  /**
   * Camera top-left in world pixels; each render call overwrites it.
   */
  private static int cameraY;

  /**
   * First visible column, cameraX / tileWidth; startRow is computed the same way.
   */
  private static int startCol;

  private static int startRow;

  /**
   * Zero or negative pixel shift of the first visible column and row, so a camera between tile
   * boundaries draws that tile partly off screen.
   */
  private static int offsetX;

  private static int offsetY;

  /**
   * Exclusive end of the drawn range: the start plus viewCols or viewRows.
   */
  private static int endCol;

  private static int endRow;

  // 图片数组
  private static Image groundImages[];

  // 翻转后的图片，每个图片id三张：[id*3]镜像、[id*3+1]镜像加旋转180、[id*3+2]旋转180
  private static Image groundImagesAlt[];

  /**
   * Build images indexed by tile id; the array length comes from the image section of map.bin, not
   * from the id list.
   */
  private static Image buildImages[];

  /**
   * Three flipped variants per build id, in the same slot layout as groundImagesAlt; a slot stays
   * null unless some tile uses that flip.
   */
  private static Image buildImagesAlt[];

  /**
   * Cover images indexed by tile id, sized the same way as buildImages.
   */
  private static Image coverImages[];

  /**
   * Three flipped variants per cover id.
   */
  private static Image coverImagesAlt[];

  // 障碍格
  private static short[][] obstructGrid;

  // 地图状态标志，根据此标志确定从数据流中读取数据的数据结构，以精简数据读取量
  private static int mapFlag = 0x00;

  /**
   * Current animation frame per actor, indexed by entity state[1], so actor ids must stay below
   * 120. Nothing shown resets it, so frames persist across maps.
   */
  public static byte[] animFrames = new byte[120];

  // 加载地图，初始化相关变量
  public static void loadMap(int mapIndex, int style) {
    // Both streams are declared outside the try so that finally can close them.
    DataInputStream dis = null;
    InputStream is = null;

    try {
      is = new String().getClass().getResourceAsStream("/map.bin");
      dis = new DataInputStream(is);

      // 计算地图数据偏移
      int mapCount = dis.readByte(); // 地图总数
      System.out.println("地图偏移量为：");
      int[] mapOffsets = new int[mapCount + 1];
      for (int i = 0; i < mapOffsets.length; i++) {
        mapOffsets[i] = dis.readInt();
        System.out.print(mapOffsets[i] + "   ");
      }
      System.out.println();

      // 读取地图数据
      dis.skip(mapOffsets[mapIndex]);

      // 读取地图状态标志：0x01表示地图宽高为short，0x02、0x04、0x08分别表示z、x、b层数据为short，0x10表示带有翻转标志层
      mapFlag = dis.readInt();

      System.out.println("mapFlag:" + mapFlag);

      // zxb层需要加载的图片id数组
      short[] zList = null;
      // Each id list names the images this map needs for one layer. Its length and entries are
      // shorts when the layer's flag bit is set and signed bytes otherwise, so ids read in byte
      // mode range from -128 to 127.
      short zSize;
      if ((mapFlag & 0x02) != 0) {
        zSize = dis.readShort();
        zList = new short[zSize];
        for (int i = 0; i < zSize; i++) {
          zList[i] = dis.readShort();
        }
      } else {
        zSize = dis.readByte();
        zList = new short[zSize];
        for (int i = 0; i < zSize; i++) {
          zList[i] = dis.readByte();
        }
      }

      short[] xList = null;
      short xSize;
      if ((mapFlag & 0x04) != 0) {
        xSize = dis.readShort();
        xList = new short[xSize];
        for (int i = 0; i < xSize; i++) {
          xList[i] = dis.readShort();
        }
      } else {
        xSize = dis.readByte();
        xList = new short[xSize];
        for (int i = 0; i < xSize; i++) {
          xList[i] = dis.readByte();
        }
      }

      short[] bList = null;
      short bSize;
      if ((mapFlag & 0x08) != 0) {
        bSize = dis.readShort();
        bList = new short[bSize];
        for (int i = 0; i < bSize; i++) {
          bList[i] = dis.readShort();
        }
      } else {
        bSize = dis.readByte();
        bList = new short[bSize];
        for (int i = 0; i < bSize; i++) {
          bList[i] = dis.readByte();
        }
      }

      // Dimensions read in byte mode are masked to 0..255; in short mode they are read signed.
      if ((mapFlag & 0x01) != 0) {
        mapCols = dis.readShort();
        mapRows = dis.readShort();
      } else {
        mapCols = (short) (dis.readByte() & 0xff);
        mapRows = (short) (dis.readByte() & 0xff);
      }

      System.out.println("");

      tileWidth = dis.readByte();
      tileHeight = dis.readByte();

      // Example: 40 columns of 16-pixel tiles gives a worldWidth of 640.
      worldWidth = (short) (mapCols * tileWidth);
      worldHeight = (short) (mapRows * tileHeight);

      System.out.println("Tile宽:" + tileWidth + "   Tile高:" + tileHeight);

      System.out.println("地图宽tile数：" + mapCols + "    地图高tile数" + mapRows);
      System.out.println("世界地图宽:" + worldWidth + "   世界地图高:" + worldHeight);

      // 初始化数值组
      groundTiles = new short[mapCols * mapRows];
      // Cell values use the same short or byte width as the layer's id list. A byte 0xFF reads as
      // -1, the empty marker that the draw methods skip.
      if ((mapFlag & 0x02) != 0) {
        for (int i = 0; i < groundTiles.length; i++) {
          groundTiles[i] = dis.readShort();
        }
      } else {
        for (int i = 0; i < groundTiles.length; i++) {
          groundTiles[i] = dis.readByte();
        }
      }

      buildTiles = new short[mapCols * mapRows];
      if ((mapFlag & 0x04) != 0) {
        for (int i = 0; i < buildTiles.length; i++) {
          buildTiles[i] = dis.readShort();
        }
      } else {
        for (int i = 0; i < buildTiles.length; i++) {
          buildTiles[i] = dis.readByte();
        }
      }

      coverTiles = new short[mapCols * mapRows];
      if ((mapFlag & 0x08) != 0) {
        for (int i = 0; i < coverTiles.length; i++) {
          coverTiles[i] = dis.readShort();
        }
      } else {
        for (int i = 0; i < coverTiles.length; i++) {
          coverTiles[i] = dis.readByte();
        }
      }

      // The obstacle layer always takes one byte per cell, whatever the flags say.
      obstacleTiles = new short[mapCols * mapRows];
      spareTiles = new short[mapCols * mapRows];
      for (int i = 0; i < obstacleTiles.length; i++) {
        obstacleTiles[i] = dis.readByte();
      }

      // The flip layer is read only with flag 0x10. Without it, every flip lookup below and in the
      // draw methods is skipped by the same mapFlag test.
      if ((mapFlag & 0x10) != 0) {
        tileFlags = new byte[mapCols * mapRows];
        for (int i = 0; i < tileFlags.length; i++) {
          tileFlags[i] = dis.readByte();
        }
      }

      // 通过计算偏移值读取对应图片文件
      dis.skip(mapOffsets[mapCount] - mapOffsets[mapIndex + 1]);

      // The skip just before this moves the stream from the end of this map's data to
      // mapOffsets[mapCount], which holds only if the map data ends exactly at mapOffsets[mapIndex
      // + 1].
      loadTileImages(dis, zList, xList, bList);

      // 读取每个z位置的图片，通过镜像算法为翻转的图片生成图片并保存
      for (int j = 0; j < mapRows; j++) {
        for (int i = 0; i < mapCols; i++) {
          // 有翻转信息再讲
          if ((mapFlag & 0x10) != 0) {
            // A flipped image is pre-built only for combinations that tiles actually use, and a
            // repeated id and flip recreates the same slot. Slot id * 3 + (pair bits) - 1 matches
            // the lookup in the draw methods.
            byte flipFlags = tileFlags[j * mapCols + i];
            short groundId = groundTiles[j * mapCols + i];
            short buildId = buildTiles[j * mapCols + i];
            short coverId = coverTiles[j * mapCols + i];
            // 如果得到翻转标志，则根据每位标志位生成一张新图片
            Image image = null;
            // A negative id is an empty cell and gets no variant.
            if (groundId > -1) {
              image = groundImages[groundId];

              if ((flipFlags & 0x10) != 0 && (flipFlags & 0x20) != 0) {
                groundImagesAlt[groundId * 3 + 2] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_ROT180);
              } else if ((flipFlags & 0x10) != 0) {
                groundImagesAlt[groundId * 3] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR);
              } else if ((flipFlags & 0x20) != 0) {
                groundImagesAlt[groundId * 3 + 1] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
              }
            }

            if (buildId > -1) {
              image = buildImages[buildId];

              if ((flipFlags & 0x01) != 0 && (flipFlags & 0x02) != 0) {
                buildImagesAlt[buildId * 3 + 2] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_ROT180);
              } else if ((flipFlags & 0x01) != 0) {
                buildImagesAlt[buildId * 3] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR);
              } else if ((flipFlags & 0x02) != 0) {
                buildImagesAlt[buildId * 3 + 1] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
              }
            }

            if (coverId > -1) {
              image = coverImages[coverId];
              if ((flipFlags & 0x04) != 0 && (flipFlags & 0x08) != 0) {
                coverImagesAlt[coverId * 3 + 2] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_ROT180);
              } else if ((flipFlags & 0x04) != 0) {
                coverImagesAlt[coverId * 3] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR);
              } else if ((flipFlags & 0x08) != 0) {
                coverImagesAlt[coverId * 3 + 1] = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
              }
            }

          }
        }
      }
    } catch (Exception e) {
      // Any read or image failure is only printed, and setup continues with whatever fields were
      // already read.
      e.printStackTrace();
    } finally {
      try {
        // 关闭文件
        is.close();
        dis.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Requests garbage collection after the large array and image allocations above.
    System.gc();

    // 计算240x320屏幕下，能完整显示多少列tile、多少行tile
    viewCols = (byte) (240 / tileWidth);
    // Example with 24-pixel tiles: 240/24 = 10 columns with no remainder, then 11 after the extra
    // tile. 320/24 = 13 rows, 14 for the 8-pixel remainder, then 15 after the extra tile. The
    // extra tile covers the partial column or row exposed when offsetX or offsetY is non-zero.
    viewRows = (byte) (320 / tileHeight);

    // 不能被整除，后面多加一块
    if (240 % tileWidth != 0)
      viewCols++;
    if (320 % tileHeight != 0)
      viewRows++;

    // 多显示一个tile格
    viewCols++;
    viewRows++;

    // 初始化cameraX，cameraY
    cameraX = GameWorld.startX;
    // The starting camera comes from GameWorld; render replaces it every frame.
    cameraY = GameWorld.startY;

    // 初始化障碍格
    obstructGrid = new short[mapRows][mapCols];
    // Fills the whole grid from the obstacle layer. A map only one row tall or one column wide is
    // rejected by the guard in initObstructGrid and keeps a grid of default zeros.
    initObstructGrid(0, 0, obstructGrid.length - 1, obstructGrid[0].length - 1);
  }

  // 加载zxb层的图片
  private static void loadTileImages(DataInputStream dis, short[] zList, short[] xList,
      short[] bList) {
    // For each layer, this reads the image array size from the image section, then loads each
    // listed id into the slot with the same number. Every id in a list must therefore be below
    // that size, and unlisted slots stay null.
    try {
      // z
      int zSize = 0;
      if ((mapFlag & 0x02) != 0)
        zSize = dis.readShort();
      else
        zSize = dis.readByte();

      // Example: a size of 10 gives 10 base slots and 30 flip slots.
      groundImages = new Image[zSize];
      groundImagesAlt = new Image[zSize * 3];
      for (int i = 0; i < zList.length; i++) {
        groundImages[zList[i]] = VisualEffects.loadImage("map/ground/" + zList[i]);
      }
      // x
      int xSize = 0;
      if ((mapFlag & 0x04) != 0)
        xSize = dis.readShort();
      else
        xSize = dis.readByte();

      buildImages = new Image[xSize];
      buildImagesAlt = new Image[xSize * 3];
      for (int i = 0; i < xList.length; i++) {
        buildImages[xList[i]] = VisualEffects.loadImage("map/build/" + xList[i]);
      }
      // b
      int bSize = 0;
      if ((mapFlag & 0x08) != 0)
        bSize = dis.readShort();
      else
        bSize = dis.readByte();

      coverImages = new Image[bSize];
      coverImagesAlt = new Image[bSize * 3];
      for (int i = 0; i < bList.length; i++) {
        coverImages[bList[i]] = VisualEffects.loadImage("map/cover/" + bList[i]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 渲染实体
  private static void drawEntities(Graphics g) {
    // Walks the whole GameWorld.entities array, skipping null slots and entities without flag 16.
    // Each entity is drawn at its world position (state[8], state[9]) minus the camera.
    Catalog en = null;
    for (int i = 0; i < GameWorld.entities.length; i++) {
      if (GameWorld.entities[i] != null) {
        // 显示实体图片
        en = GameWorld.entities[i];
        if (!en.hasFlag(16)) {
          continue;
        }

        en.draw(g, en.state[8] - cameraX, en.state[9] - cameraY, 1);
      }
    }
  }

  // 渲染动态实体
  private static void drawAnimated(Graphics g) {
    Catalog en = null;
    // entityOrder is a zero-terminated list of entityTable indexes, so the loop stops at the first
    // zero and entityTable[0] is never drawn here.
    for (int i = 0; i < GameWorld.entityOrder.length; i++) {
      if (GameWorld.entityOrder[i] == 0)
        break;

      en = GameWorld.entityTable[GameWorld.entityOrder[i]];
      if (en instanceof HiddenEntity) {
        continue;
      }

      if (!en.hasFlag(16)) {
        continue;
      }

      // Entities that are not animated are drawn at once without touching animFrames.
      if (!(en instanceof AnimatedSprite)) {
        en.draw(g, en.state[8] - cameraX, en.state[9] - cameraY, 1);
        continue;
      }

      // 根据不同的状态restrain动画帧上限防止数据溢出
      short actorId = en.state[1];
      // animFrames advances once per render call. Actions 0/3/6 cycle through 1,2,3,4,0; 1/4/7
      // hold frame 0; 2 climbs to 12 and stays there; 5/8 climb to 10 and stay (9 goes to 10, then
      // 11 is clamped back to 10). Any other action keeps the last frame.
      short action = en.state[7];
      switch (action) {
        case 0:
        case 3:
        case 6:
          animFrames[actorId]++;
          if (animFrames[actorId] > 4)
            animFrames[actorId] = 0;
          break;
        case 1:
        case 4:
        case 7:
          animFrames[actorId] = 0;
          break;
        case 2:
          animFrames[actorId]++;
          if (animFrames[actorId] > 12)
            animFrames[actorId] = 12;
          break;
        case 5:
        case 8:
          animFrames[actorId]++;
          if (animFrames[actorId] > 9)
            animFrames[actorId] = 10;
          break;
      }

      en.setAction(action);
      en.setFrame(animFrames[actorId]);
      en.draw(g, en.state[8] - cameraX, en.state[9] - cameraY, 0);
    }

  }

  // 绘制类型为14的特殊实体
  private static void drawSpecialEntities(Graphics g) {
    Catalog en = null;
    // Unlike drawAnimated, this loop does not stop at a zero entry; it visits every position and
    // relies on the null check alone.
    for (int i = 0; i < GameWorld.entityOrder.length; i++) {
      en = GameWorld.entityTable[GameWorld.entityOrder[i]];
      if (en == null)
        continue;

      if (en.state[0] != 14)
        continue;

      if (!en.hasFlag(16)) {
        continue;
      }

      en.draw(g, en.state[8] - cameraX, en.state[9] - cameraY, 1);
    }
  }

  // 绘制地图
  public static void render(Graphics g, int camX, int camY) {
    // 直接赋值将由其他类负责处理摄像机逻辑
    cameraX = camX;
    cameraY = camY;

    // 计算渲染范围
    startRow = cameraY / tileHeight;
    startCol = cameraX / tileWidth;

    endRow = startRow + viewRows;
    endCol = startCol + viewCols;

    // 绘制偏移值，即非tile整数倍像素位置的背景起点
    offsetX = -(cameraX % tileWidth);
    // Example with 16-pixel tiles and cameraX 37: startCol is 2 and offsetX is -5, so column 2 is
    // drawn at x = -5 with its first 5 pixels hidden.
    offsetY = -(cameraY % tileHeight);

    // When the player entity entities[0] has state[4] equal to 50, non-animated entities are drawn
    // before the cover layer; otherwise they are drawn after it. Ground always precedes build,
    // because the build pass must mark building cells in obstructGrid after the ground pass resets
    // them.
    if (GameWorld.entities[0].state[4] == 50) {
      // 绘制地图Z层图片
      drawGroundLayer(g, startRow, endRow, startCol, endCol);
      // 绘制地图X层图片
      drawBuildLayer(g, startRow, endRow, startCol, endCol);

      // 绘制动画实体
      drawAnimated(g);

      // 绘制非动画实体
      drawEntities(g);

      // 再次绘制玩家附近、位于玩家下方的非动画实体
      Catalog en = null;
      // Draws again the non-hidden, non-animated entities that are within two tile widths of the
      // player horizontally and lower than the player, so they sit over what was drawn before.
      // Animated entities pass the same filters but reach the end of the loop without being drawn.
      for (int i = 0; i < GameWorld.entityOrder.length; i++) {
        if (GameWorld.entityOrder[i] == 0)
          break;

        en = GameWorld.entityTable[GameWorld.entityOrder[i]];
        if (en instanceof HiddenEntity)
          continue;

        // 只绘制水平距离两格以内、Y值大于玩家的实体
        if (Math.abs(en.state[8] - GameWorld.entities[0].state[8]) > (TileMap.tileWidth << 1)
            || en.state[9] <= GameWorld.entities[0].state[9])
          continue;

        if (!en.hasFlag(16)) {
          continue;
        }

        if (!(en instanceof AnimatedSprite)) {
          en.draw(g, en.state[8] - cameraX, en.state[9] - cameraY, 1);
          continue;
        }
      }

      // 绘制地图B层
      drawCoverLayer(g, startRow, endRow, startCol, endCol);

      // 绘制特殊实体
      drawSpecialEntities(g);
    } else {
      // 绘制地图Z层图片
      drawGroundLayer(g, startRow, endRow, startCol, endCol);
      // 绘制地图X层图片
      drawBuildLayer(g, startRow, endRow, startCol, endCol);

      // 绘制动画实体
      drawAnimated(g);

      // 绘制地图B层
      drawCoverLayer(g, startRow, endRow, startCol, endCol);

      // 绘制非动画实体
      drawEntities(g);

      // 绘制特殊实体
      drawSpecialEntities(g);
    }
  }

  // 绘制地图x层，有建筑图片的格子同时记为障碍
  private static void drawBuildLayer(Graphics g, int startRow, int endRow, int startCol, int endCol) {
    try {
      // 图片id
      short imageID = -1;
      // The scan covers four extra rows and columns past the visible range, so cells just beyond
      // the right and bottom edges are also drawn and marked in obstructGrid. Negative rows and
      // columns are skipped, and the scan stops at the map edge.
      int curX = 0, curY = 0;
      int rowStart = 0;
      byte flipFlags = 0;
      // 比显示区域多检查4行4列
      for (int j = startRow; j < endRow + 4; j++) {
        if (j < 0)
          continue;

        // 超过平面的界限，则退出
        if (j >= mapRows)
          break;

        // 该行在数组中的开始位置
        rowStart = j * mapCols;

        for (int i = startCol; i < endCol + 4; i++) {
          if (i < 0)
            continue;
          if (i >= mapCols)
            break;

          // Each visited cell first takes its passability from the obstacle layer; a drawn
          // building image then forces it to -1 below.
          imageID = buildTiles[rowStart + i];

          // 根据障碍层更新障碍格
          if (obstacleTiles[rowStart + i] == 0)
            obstructGrid[j][i] = 0;
          else
            obstructGrid[j][i] = -1;

          // 如果启用翻转标志层
          if ((mapFlag & 0x10) != 0)
            flipFlags = tileFlags[rowStart + i];

          // 计算当前正在显示的，相对于屏幕的像素值
          curX = (i - startCol) * tileWidth + offsetX;
          curY = (j - startRow) * tileHeight + offsetY;

          // Build flip bits 0x01 alone, 0x02 alone and both select slots id*3+0 (mirror), id*3+1
          // and id*3+2 (180 rotation).
          if (imageID != -1 && imageID > -1) {
            if ((mapFlag & 0x10) != 0) {
              if ((flipFlags & 0x01) == 0 && (flipFlags & 0x02) == 0)
                g.drawImage(buildImages[imageID], curX, curY, 0);
              else
                g.drawImage(buildImagesAlt[imageID * 3 + (flipFlags & 0x03) - 1], curX, curY, 0);
            } else
              g.drawImage(buildImages[imageID], curX, curY, 0);
            obstructGrid[j][i] = -1;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 绘制地图b层
  private static void drawCoverLayer(Graphics g, int startRow, int endRow, int startCol, int endCol) {
    // 图片id
    short imageID = -1;
    // Unlike the build pass, this one scans only the visible range and leaves obstructGrid
    // untouched.
    int curX = 0, curY = 0;
    int rowStart = 0;
    byte flipFlags = 0;
    for (int j = startRow; j < endRow; j++) {
      if (j < 0)
        continue;

      // 超过平面的界限，则退出
      if (j >= mapRows)
        break;

      // 该行在数组中的开始位置
      rowStart = j * mapCols;

      // 左右同上
      for (int i = startCol; i < endCol; i++) {
        if (i < 0)
          continue;
        if (i >= mapCols)
          break;

        imageID = coverTiles[rowStart + i];

        // 如果启用翻转标志层
        if ((mapFlag & 0x10) != 0)
          flipFlags = tileFlags[rowStart + i];

        // 计算当前正在显示的，相对于屏幕的像素值
        curX = (i - startCol) * tileWidth + offsetX;
        curY = (j - startRow) * tileHeight + offsetY;

        // (flipFlags >> 2 & 3) - 1 maps cover bits 0x04, 0x08 and both to slots 0, 1 and 2 of the
        // id's three variants.
        if (imageID > -1) {
          if ((mapFlag & 0x10) != 0) {
            if ((flipFlags & 0x04) != 0 || (flipFlags & 0x08) != 0)
              g.drawImage(coverImagesAlt[imageID * 3 + (flipFlags >> 2 & 0x03) - 1], curX, curY, 0);
            else
              g.drawImage(coverImages[imageID], curX, curY, 0);
          } else
            g.drawImage(coverImages[imageID], curX, curY, 0);
        }
      }
    }
  }

  // 绘制地图z层
  private static void drawGroundLayer(Graphics g, int startRow, int endRow, int startCol, int endCol) {
    // 图片id
    short imageID = -1;
    // This pass also resets obstructGrid for each visible cell from the obstacle layer, before
    // drawBuildLayer marks the building cells.
    int curX = 0, curY = 0;
    int rowStart = 0;
    byte flipFlags = 0;
    for (int j = startRow; j < endRow; j++) {
      if (j < 0)
        continue;

      // 超过平面的界限，则退出
      if (j >= mapRows)
        break;

      // 该行在数组中的开始位置
      rowStart = j * mapCols;

      // 左右同上
      for (int i = startCol; i < endCol; i++) {
        if (i < 0)
          continue;
        if (i >= mapCols)
          break;

        imageID = groundTiles[rowStart + i];

        // 根据障碍层更新障碍格
        if (obstacleTiles[rowStart + i] == 0)
          obstructGrid[j][i] = 0;
        else
          obstructGrid[j][i] = -1;

        // 如果启用翻转标志层
        if ((mapFlag & 0x10) != 0)
          flipFlags = tileFlags[rowStart + i];

        // 计算当前正在显示的，相对于屏幕的像素值
        curX = (i - startCol) * tileWidth + offsetX;
        curY = (j - startRow) * tileHeight + offsetY;

        // Ground bits 0x10, 0x20 and both shift down to 1, 2 and 3, which selects flip slots 0, 1
        // and 2.
        if (imageID > -1) {
          if ((mapFlag & 0x10) != 0) {
            // 仅在有翻转则显示翻转后的图
            if ((flipFlags & 0x10) != 0 || (flipFlags & 0x20) != 0)
              g.drawImage(groundImagesAlt[imageID * 3 + (flipFlags >> 4 & 0x03) - 1], curX, curY, 0);
            else
              g.drawImage(groundImages[imageID], curX, curY, 0);
          } else
            g.drawImage(groundImages[imageID], curX, curY, 0);
        }
      }
    }
  }

  // 按方向移动实体并检测与其他实体的碰撞，发生碰撞时恢复位置并返回true
  public static boolean moveEntity(int direction, Catalog en) {
    // Directions are 0 left, 1 right, 2 up and 3 down, and the step is params[23] pixels. Any
    // other value moves nothing but still runs the collision scan.
    switch (direction) {
      case 0:
        en.state[8] -= en.params[23];
        break;
      case 1:
        en.state[8] += en.params[23];
        break;
      case 2:
        en.state[9] -= en.params[23];
        break;
      case 3:
        en.state[9] += en.params[23];
        break;
    }

    // 测试碰撞
    short[] bounds = en.getBounds();
    Catalog other;

    // Candidates come from the zero-terminated entityOrder. Npc instances and entities lacking
    // flag 8 or flag 16 never block.
    for (int i = 0; i < GameWorld.entityOrder.length; i++) {
      if (GameWorld.entityOrder[i] == 0)
        break;

      other = GameWorld.entityTable[GameWorld.entityOrder[i]];
      if (other instanceof Npc) {
        continue;
      }
      if (!other.hasFlag(8) || !other.hasFlag(16))
        continue;

      // 形成碰撞
      if (VisualEffects.intersects(bounds, other.getBounds())) {
        short variant = other.state[7];
        // 类型14的实体不阻挡移动
        if (other.state[0] == 14) {
          continue;
        }

        // 类型5、6中的部分实体不阻挡移动
        if (other.state[0] == 5) {
          if (variant == 82 || variant == 83 || variant == 84 || variant == 87 || variant == 88) {
            continue;
          }
        } else if (other.state[0] == 6) {
          if (variant == 61 || variant == 62 || variant == 64 || variant == 65 || variant == 66
              || variant == 67 || variant == 69 || variant == 70 || variant == 71 || variant == 72
              || variant == 115 || variant == 117 || variant == 30 || variant == 31 || variant == 58
              || variant == 59 || variant == 63 || variant == 68 || variant == 111 || variant == 112
              || variant == 113 || variant == 114 || variant == 116 || variant == 118 || variant == 119) {
            continue;
          }
        }

        // The first blocking overlap undoes the step exactly and ends the scan, so the entity
        // stays where it started.
        switch (direction) {
          case 0:
            en.state[8] += en.params[23];
            break;
          case 1:
            en.state[8] -= en.params[23];
            break;
          case 2:
            en.state[9] += en.params[23];
            break;
          case 3:
            en.state[9] -= en.params[23];
            break;
        }
        return true;
      }
    }
    return false;
  }

  // 碰撞地图障碍物，碰到障碍时恢复位置（必要时贴边）并返回true
  public static boolean resolveCollision(int lastX, int lastY, int direction, Catalog en) {
    // Works in 16-pixel cells through >> 4, independently of tileWidth and tileHeight. It returns
    // false when the moved edge is clear, and true when it is blocked or off the map.
    short[] bounds = en.getTerrainBounds();

    // 当前位置不在地图内，则不检查障碍
    int cellIndex = (lastY >> 4) * mapCols + (lastX >> 4);
    if (cellIndex < 0 || cellIndex >= obstacleTiles.length)
      return true;

    // bounds holds x, y, width and height; each case samples the two corners of the edge that
    // leads in the direction of motion.
    switch (direction) {
      case 0: {
        // 左移后的左边界
        int nextX = bounds[0] - en.params[23];
        short top = bounds[1];
        if (nextX < 0)
          return true;
        int bottom = top + bounds[3];

        // 左上角与左下角所在的格子
        int first = (top >> 4) * mapCols + (nextX >> 4);
        // Example with mapCols 20, top 35, bottom 60 and nextX 47: first is 2*20+2 = 42 and second
        // is 3*20+2 = 62.
        int second = (bottom >> 4) * mapCols + (nextX >> 4);
        if (first < 0 || second < 0 || first >= obstacleTiles.length || second >= obstacleTiles.length)
          return true;

        // 两点都不在障碍上，可以移动
        if (obstacleTiles[first] == 0 && obstacleTiles[second] == 0)
          break;

        // 上下都有相邻格子时，尝试上下贴边
        if (first - mapCols >= 0 && second + mapCols < obstacleTiles.length) {
          // Sliding: if the cell above the top corner is also blocked, the entity is nudged 3
          // pixels down when the cell below the bottom corner is free; otherwise it is nudged 3
          // pixels up. There is no nudge on the first or last map row.
          if (obstacleTiles[first - mapCols] != 0 && obstacleTiles[first] != 0) {
            if (obstacleTiles[second + mapCols] == 0)
              en.state[9] += 3;
          } else {
            en.state[9] -= 3;
          }
        }
        // x is then set from lastX plus the step, not from the sampled edge, and the result is
        // narrowed to short.
        en.state[8] = (short) (lastX + en.params[23]);
        return true;
      }
      case 1: {
        // 右移后的右边界
        int nextX = bounds[0] + bounds[2] + en.params[23];
        short top = bounds[1];
        if (nextX >= mapCols << 4)
          return true;
        int bottom = top + bounds[3];

        // 右上角与右下角所在的格子
        int first = (top >> 4) * mapCols + (nextX >> 4);
        int second = (bottom >> 4) * mapCols + (nextX >> 4);
        if (first < 0 || second < 0 || first >= obstacleTiles.length || second >= obstacleTiles.length)
          return true;

        // 两点都不在障碍上，可以移动
        if (obstacleTiles[first] == 0 && obstacleTiles[second] == 0)
          break;

        // 上下都有相邻格子时，尝试上下贴边
        if (first - mapCols >= 0 && second + mapCols < obstacleTiles.length) {
          if (obstacleTiles[first - mapCols] != 0 && obstacleTiles[first] != 0) {
            if (obstacleTiles[second + mapCols] == 0)
              en.state[9] += 3;
          } else {
            en.state[9] -= 3;
          }
        }
        // Mirrors case 0 on the right edge; here x becomes lastX minus the step.
        en.state[8] = (short) (lastX - en.params[23]);
        return true;
      }
      case 2: {
        short left = bounds[0];
        // 上移后的上边界
        int nextY = bounds[1] - en.params[23];
        if (nextY < 0)
          return true;
        int right = bounds[0] + bounds[2];

        // 左上角与右上角所在的格子
        int first = (nextY >> 4) * mapCols + (left >> 4);
        // right - 1 keeps a box that ends exactly on a cell boundary from sampling the next cell.
        // For example, left 16 and width 16 give right 32, which is sampled at 31 and so falls in
        // cell 1.
        int second = (nextY >> 4) * mapCols + (right - 1 >> 4);
        if (first < 0 || second < 0 || first >= obstacleTiles.length || second >= obstacleTiles.length)
          return true;

        // 两点都不在障碍上，可以移动
        if (obstacleTiles[first] == 0 && obstacleTiles[second] == 0)
          break;

        // 左右都有相邻格子时，尝试左右贴边
        if (first % mapCols - 1 >= 0 && second % mapCols + 1 < mapCols) {
          // Sliding along the top edge: when the left corner is blocked and either the right
          // corner is free or the cell left of it is blocked, the entity is nudged 3 pixels right
          // if the cell right of the right corner is free; otherwise it is nudged 3 pixels left.
          // The % mapCols tests require a neighbouring column on both sides.
          if (obstacleTiles[first] != 0 && (obstacleTiles[second] == 0 || obstacleTiles[first - 1] != 0)) {
            if (obstacleTiles[second + 1] == 0)
              en.state[8] += 3;
          } else {
            en.state[8] -= 3;
          }
        }
        // y becomes lastY plus the step, narrowed to short.
        en.state[9] = (short) (lastY + en.params[23]);
        return true;
      }
      case 3: {
        short left = bounds[0];
        // 下移后的下边界
        int nextY = bounds[1] + bounds[3] + en.params[23];
        // Only the left edge is range-checked here; a nextY below the bottom of the map makes both
        // indexes reach obstacleTiles.length and is caught by the checks below.
        if (left < 0)
          return true;
        int right = left + bounds[2];

        // 左下角与右下角所在的格子
        int first = (nextY >> 4) * mapCols + (left >> 4);
        int second = (nextY >> 4) * mapCols + (right - 1 >> 4);
        if (first < 0 || second < 0 || first >= obstacleTiles.length || second >= obstacleTiles.length)
          return true;

        // 两点都不在障碍上，可以移动
        if (obstacleTiles[first] == 0 && obstacleTiles[second] == 0)
          break;

        // 左右都有相邻格子时，尝试左右贴边
        if (first % mapCols - 1 >= 0 && second % mapCols + 1 < mapCols) {
          if (obstacleTiles[first] != 0 && (obstacleTiles[second] == 0 || obstacleTiles[first - 1] != 0)) {
            if (obstacleTiles[second + 1] == 0)
              en.state[8] += 3;
          } else {
            en.state[8] -= 3;
          }
        }
        // y becomes lastY minus the step.
        en.state[9] = (short) (lastY - en.params[23]);
        return true;
      }
      default:
        break;
    }

    // Reached only through a break, when both sampled cells are passable or the direction is not 0
    // to 3.
    return false;
  }

  // 测试两box是否相交
  public static boolean overlaps(short[] b1, short[] b2) {
    // Boxes are x, y, width and height. The strict comparisons mean that touching edges do not
    // overlap; for example, x 0 width 16 against x 16 gives 16 > 16, which is false.
    return ((b1[1] < (b2[1] + b2[3]) && (b1[1] + b1[3]) > b2[1]) && (b1[0] < (b2[0] + b2[2]) && (b1[0] + b1[2]) > b2[0]));
  }

  // 测试某点是否在tile中
  public static boolean isBlocked(int px, int py) {
    // 计算此像素点位于数组中的位置
    int cellIndex = (py / tileHeight) * (mapCols) + (px / tileWidth);
    // Uses tileWidth and tileHeight rather than the 16-pixel cells of resolveCollision, and has no
    // range check, so the point must lie inside the map.
    return (obstacleTiles[cellIndex] != 0);
  }

  // 根据障碍层初始化障碍格
  private static void initObstructGrid(int startRow, int startCol, int endRow, int endCol) {
    // The bounds are inclusive; equal start and end rows or columns are rejected instead of being
    // treated as a single line.
    if (startRow >= endRow || startCol >= endCol) {
      Debug.print("initObsruct:parameter error!");
      return;
    }

    for (int j = startRow; j <= endRow; j++) {
      if (j < 0)
        continue;

      // 超过平面的界限，则退出
      if (j >= obstructGrid.length)
        break;

      // 左右同上
      for (int i = startCol; i <= endCol; i++) {
        if (i < 0)
          continue;

        if (i >= obstructGrid[0].length)
          break;

        // 障碍层的值为0表示可通行，否则为障碍
        if (obstacleTiles[j * mapCols + i] == 0) {
          obstructGrid[j][i] = 0;
        } else {
          obstructGrid[j][i] = -1;
        }
      }
    }
  }

  // 提供给其他类获取障碍格数组引用
  public static short[][] getObstructGrid() {
    // Returns the live array itself, so changes made by callers are seen by later code and are
    // overwritten by the ground and build passes for visible cells.
    return obstructGrid;
  }

  // 提供给其他类以更改tile值的方法
  // 参数1：层（0地面层、1建筑层、2障碍层、3备用层）
  // 参数2：tile列索引
  // 参数3：tile行索引
  // 参数4：tile值（写入的图片索引值或者填充值）
  // 返回值：tile的索引值
  public static short setTile(byte layer, int colIndex, int rowIndex, byte value) {
    // There is no range check, so the caller must keep colIndex and rowIndex inside the map. The
    // byte value is widened to short, and a layer other than 0 to 3 changes nothing but still
    // returns the index.
    int cellIndex = rowIndex * mapCols + colIndex;

    switch (layer) {
      case 0x00:
        groundTiles[cellIndex] = value;
        break;
      case 0x01:
        buildTiles[cellIndex] = value;
        break;
      case 0x02:
        // Changing the obstacle layer takes effect at once in resolveCollision and isBlocked, and
        // in obstructGrid when the ground pass next visits that cell.
        obstacleTiles[cellIndex] = value;
        break;
      case 0x03:
        spareTiles[cellIndex] = value;
        break;
      default:
    }

    // The index is narrowed to short, so it wraps on maps with more than 32767 cells.
    return (short) cellIndex;
  }

  // 释放数组与图片
  public static void unload() {
    // Only the per-cell arrays and the images are released; mapFlag, obstructGrid, the sizes and
    // animFrames keep their values until the next loadMap.
    groundTiles = null;
    buildTiles = null;
    obstacleTiles = null;
    spareTiles = null;
    tileFlags = null;
    coverTiles = null;

    // 清除图片
    // 清除地面层图片
    if (groundImages != null) {
      // Each slot is cleared before the array itself is dropped; the other image arrays below are
      // cleared the same way.
      for (int i = 0; i < groundImages.length; i++)
        groundImages[i] = null;
      groundImages = null;
    }
    if (groundImagesAlt != null) {
      for (int i = 0; i < groundImagesAlt.length; i++)
        groundImagesAlt[i] = null;
      groundImagesAlt = null;
    }

    // 清除建筑层图片
    if (buildImages != null) {
      for (int i = 0; i < buildImages.length; i++)
        buildImages[i] = null;
      buildImages = null;
    }
    if (buildImagesAlt != null) {
      for (int i = 0; i < buildImagesAlt.length; i++)
        buildImagesAlt[i] = null;
      buildImagesAlt = null;
    }

    // 清除覆盖图片
    if (coverImages != null) {
      for (int i = 0; i < coverImages.length; i++)
        coverImages[i] = null;
      coverImages = null;
    }
    if (coverImagesAlt != null) {
      for (int i = 0; i < coverImagesAlt.length; i++)
        coverImagesAlt[i] = null;
      coverImagesAlt = null;
    }
  }
}

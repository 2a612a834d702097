/*
 * Builds the equipment that shops offer and holds the static tables it is built from. For shop 1,
 * getShopEquipments rolls one piece per suffix using the prefix tables and then
 * applySuffixProperty. For shops 3, 5 and 7 it builds fixed listings from shopItemInfo and
 * itemAttributeRanges. Each instance keeps its values in a 26-slot attributes array plus four
 * attackEffects rows. The tables share slot meanings: 3 is the price read by getBuyPrice, 4 the
 * number of extra attributes kept, 17 to 20 the attack attributes mirrored in attackEffects, 21
 * the slot type, and 22 and 23 the prefix and suffix ids. getShopItemIds hands out copies of the
 * listings for shops 0, 2, 4 and 6.
 */
import java.util.Vector;

public final class Equipment {
    /**
     * Labels indexed by attribute slot. toString only reads the first 26, since attributes holds
     * 26 slots.
     */
    private static final String attributeNames[] = {"物理攻击加", "物理防御加", "魔法防御加", "买价", "附加属性数量", "力量加", "敏捷加", "智力加", "冰抗加", "火抗加", "毒抗加", "晕抗加", "最大血", "最大魔", "回血加", "回魔加", "爆击加", "冰冻", "火焰", "中毒", "眩晕", "类型", "前缀ID", "后缀ID", "等级限制", "物品数量", "能镶嵌宝石数量", "已镶嵌宝石数量", "镶嵌第一颗宝石ID", "镶嵌第二颗宝石ID", "镶嵌第三颗宝石ID"};
    private static short bonusSuffixIds[] = {0, 1, 3, 6, 7, 8, 10, 12, 13, 14, 15};
    /**
     * One row per attack attribute 17 to 20, in order. Each row is {low, high, third column}. Shop
     * 1 copies a row and then raises column 0 by a random amount.
     */
    private static final short attackEffectDefaults[][] = {new short[]{30, 60, 4}, new short[]{150, 650, 0}, new short[]{100, 600, 3}, new short[]{0, 0, 5}};
    private static final String equipSlotNames[] = {"武器", "头盔", "盔甲", "战靴", "饰品"};
    /**
     * One entry per shop item number, in the same order as shopItemNames and shopItemInfo. Rows 0
     * and 1 hold {slot, min, max} triples. Row 2 holds {slot 17..20, slot value, effect value,
     * cooldown} groups of four, and is empty when the item has none.
     */
    private static short itemAttributeRanges[][][] = {new short[][]{new short[]{0, 70, 70}, new short[]{6, 1, 1}, new short[0]}, new short[][]{new short[]{0, 160, 160}, new short[]{5, 3, 3}, new short[]{20, 200, 0, 3}}, new short[][]{new short[]{0, 250, 250}, new short[]{16, 20, 20}, new short[]{18, 200, 150, 0, 19, 100, 200, 3}}, new short[][]{new short[]{1, 40, 40, 2, 30, 30}, new short[]{9, 20, 20}, new short[0]}, new short[][]{new short[]{1, 70, 70, 2, 50, 50}, new short[]{12, 200, 200, 14, 5, 5}, new short[0]}, new short[][]{new short[]{1, 50, 50, 2, 30, 30}, new short[]{12, 150, 150}, new short[0]}, new short[][]{new short[]{1, 90, 90, 2, 60, 60}, new short[]{10, 20, 20, 12, 250, 250}, new short[0]}, new short[][]{new short[]{1, 30, 30}, new short[]{5, 2, 2}, new short[0]}, new short[][]{new short[]{1, 50, 50, 2, 40, 40}, new short[]{8, 40, 40}, new short[0]}, new short[][]{new short[]{2, 20, 20}, new short[]{6, 1, 1}, new short[0]}, new short[][]{new short[]{1, 20, 20}, new short[]{15, 5, 5}, new short[0]}};
    public static final String itemInfo[][] = {new String[]{"人头马", "布瑞丁酒馆酿造的酒"}, new String[]{"迪亚德的鱼", "迪亚德需要的鱼"}, new String[]{"螃蟹", "南海镇沙滩上的螃蟹"}, new String[]{"神秘法杖", "未知的神秘，不知有什么效果"}, new String[]{"奇怪铁锤", "在达拉然遗迹找到的铁锤，用处不明"}, new String[]{"达斯曼的试验剑", "达斯曼新作的一把剑，需要试试其威力"}, new String[]{"皮特的信", "皮特要寄给南海镇塞勒的信"}, new String[]{"骑士勋章", "据说是象征阿拉索骑士身份的骑士勋章"}, new String[]{"老鼠", "布尔村田地里糟蹋药材的老鼠"}, new String[]{"卡罗特纳的装备", "卡罗特纳昏迷前的装备，现已严重“缩水”，无法装备"}, new String[]{"幽暗神弓", "四神器之一"}};
    /**
     * Maps each of the 16 suffix ids to a slot type 0..4, which matches the five entries of
     * equipSlotNames.
     */
    private static final byte equipSlots[] = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 4, 4};
    private static final String prefixNames[] = {"", "波刃", "荆棘", "炽炎", "碧空", "", "勇气", "迅影", "守护", "审判", "", "破解素", "神圣"};
    /**
     * One row per prefix id. Each row has 21 entries for attribute slots 0..20, and each entry is
     * either empty (slot not rolled) or {min, max}.
     */
    private static final short prefixAttributes[][][] = {new short[][]{new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[]{50, 100}, new short[0], new short[0], new short[]{100, 100}, new short[]{0, 2}, new short[0], new short[]{1, 3}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[]{10, 50}, new short[]{200, 400}, new short[0], new short[0], new short[0]}, new short[][]{new short[]{100, 150}, new short[0], new short[0], new short[]{200, 200}, new short[]{1, 2}, new short[]{2, 10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[]{10, 50}, new short[0], new short[0], new short[0], new short[]{200, 400}}, new short[][]{new short[]{150, 200}, new short[0], new short[0], new short[]{300, 300}, new short[]{1, 3}, new short[]{5, 15}, new short[0], new short[]{2, 6}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[]{30, 80}, new short[0], new short[]{100, 300}, new short[]{100, 250}, new short[]{200, 400}}, new short[][]{new short[]{200, 250}, new short[0], new short[0], new short[]{400, 400}, new short[]{1, 3}, new short[]{5, 20}, new short[]{2, 4}, new short[]{2, 6}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[]{50, 100}, new short[]{200, 400}, new short[0], new short[]{100, 250}, new short[]{200, 400}}, new short[][]{new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[]{10, 20}, new short[]{0, 30}, new short[]{100, 100}, new short[]{0, 2}, new short[]{1, 4}, new short[0], new short[0], new short[0], new short[]{10, 80}, new short[0], new short[0], new short[]{100, 300}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[]{20, 40}, new short[]{10, 50}, new short[]{200, 200}, new short[]{1, 2}, new short[0], new short[]{1, 3}, new short[0], new short[]{10, 80}, new short[0], new short[0], new short[0], new short[0], new short[]{100, 300}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[]{30, 60}, new short[]{20, 70}, new short[]{300, 300}, new short[]{1, 3}, new short[0], new short[]{1, 3}, new short[0], new short[0], new short[0], new short[]{10, 80}, new short[0], new short[]{200, 400}, new short[0], new short[]{4, 10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[]{40, 80}, new short[]{30, 90}, new short[]{400, 400}, new short[]{1, 3}, new short[]{4, 8}, new short[]{1, 3}, new short[]{1, 3}, new short[0], new short[0], new short[0], new short[]{10, 80}, new short[]{300, 500}, new short[]{200, 400}, new short[]{4, 10}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[0], new short[]{0, 30}, new short[]{100, 100}, new short[]{1, 3}, new short[0], new short[]{1, 3}, new short[0], new short[]{10, 80}, new short[]{10, 80}, new short[0], new short[0], new short[0], new short[]{100, 300}, new short[0], new short[]{3, 10}, new short[0], new short[0], new short[0], new short[0], new short[0]}, new short[][]{new short[0], new short[]{0, 30}, new short[0], new short[]{100, 100}, new short[]{1, 3}, new short[0], new short[0], new short[]{1, 3}, new short[0], new short[0], new short[]{10, 80}, new short[]{10, 80}, new short[]{100, 300}, new short[0], new short[0], new short[]{3, 10}, new short[0], new short[0], new short[0], new short[0], new short[0]}};
    private static final String suffixNames[] = {"短剑", "长剑", "巨剑", "重剑", "头巾", "头饰", "头盔", "头冠", "皮甲", "鳞甲", "板甲", "铠甲", "皮靴", "战靴", "项链", "戒指"};
    /**
     * One row per suffix id. Columns 0..3 are added to attribute slots 0..3, and column 4 is
     * written to slot 24.
     */
    private static final short suffixStats[][] = {new short[]{10, 0, 0, 50, 1}, new short[]{50, 0, 0, 100, 5}, new short[]{100, 0, 0, 150, 10}, new short[]{150, 0, 0, 200, 15}, new short[]{0, 10, 0, 40, 1}, new short[]{0, 20, 10, 80, 5}, new short[]{0, 30, 20, 120, 10}, new short[]{0, 40, 30, 200, 15}, new short[]{0, 40, 20, 60, 1}, new short[]{0, 50, 30, 120, 5}, new short[]{0, 60, 40, 180, 10}, new short[]{0, 70, 50, 240, 15}, new short[]{0, 20, 10, 80, 5}, new short[]{0, 30, 20, 160, 10}, new short[]{0, 0, 10, 100, 3}, new short[]{0, 10, 0, 100, 3}};
    public short[] attributes = new short[26];
    public static final short prices[] = {50, 150, 250, 50, 150, 250, 250, 50, 50, 2500, 3200, 3000, 1000};
    /**
     * Indexed by shopID and read in triples. getShopEquipments uses only the first byte of each
     * triple, as an item number into shopItemNames, shopItemInfo and itemAttributeRanges.
     */
    private static final byte shopItemIds[][] = {new byte[]{0, 100, 50, 3, 100, 50, 7, 100, 50, 8, 100, 50}, new byte[]{0, 100, 50, 5, 100, 50, 7, 100, 50, 9, 100, 50}, new byte[]{0, 100, 50, 1, 100, 50, 3, 100, 50, 4, 100, 50, 6, 100, 50, 7, 100, 50, 8, 100, 50, 12, 100, 50}, new byte[]{0, 100, 50, 1, 100, 50, 3, 100, 50, 5, 100, 50, 7, 100, 50, 9, 100, 50, 10, 100, 50}, new byte[]{2, 100, 50, 5, 100, 50, 6, 100, 50, 7, 100, 50, 8, 100, 50, 9, 100, 50, 10, 100, 50, 11, 100, 50, 12, 100, 50}, new byte[]{2, 100, 50, 3, 100, 50, 6, 100, 50, 8, 100, 50, 9, 100, 50, 10, 100, 50}, new byte[]{2, 100, 50, 5, 100, 50, 6, 100, 50, 7, 100, 50, 8, 100, 50, 9, 100, 50, 10, 100, 50, 11, 100, 50, 12, 100, 50}, new byte[]{2, 100, 50, 4, 100, 50, 6, 100, 50, 8, 100, 50, 9, 100, 50, 10, 100, 50}};
    private static String[] shopItemNames = {"波刃短剑", "荆棘长剑", "炽炎巨剑", "勇气头盔", "守护头冠", "勇气皮甲", "守护板甲", "勇气皮靴", "迅影战靴", "破解素项链", "神圣戒指"};
    /**
     * Rows are {prefix id, suffix id, price, slot 24 value}, indexed by the same item number as
     * shopItemNames.
     */
    private static short[][] shopItemInfo = {new short[]{1, 0, 250, 1}, new short[]{2, 1, 400, 5}, new short[]{3, 2, 650, 10}, new short[]{6, 6, 320, 10}, new short[]{8, 7, 600, 15}, new short[]{6, 8, 260, 1}, new short[]{8, 10, 680, 10}, new short[]{7, 12, 280, 5}, new short[]{6, 13, 460, 10}, new short[]{11, 14, 300, 3}, new short[]{12, 15, 300, 3}};
    // one row per extra attack attribute (attributes 17..20); the last column is the cooldown
    private short[][] attackEffects = new short[4][3];
    private String name;

    // accessors for fields packed into the item table rows
    public static byte getColumn1High(int sn) {
        // Arithmetic shift right by 8 and narrowing to byte keeps bits 8..15. For example, 4660
        // gives 18.
        return (byte) (ItemData.items[sn][1] >> 8);
    }

    public static byte getColumn1Low(int sn) {
        // Masks the low 8 bits. For example, 4660 gives 52, since 4660 = 18*256 + 52.
        return (byte) (ItemData.items[sn][1] & 255);
    }

    public static byte getColumn2High(int sn) {
        return (byte) (ItemData.items[sn][2] >> 8);
    }

    public static byte getColumn3High(int sn) {
        // Shift by 12 keeps the top four bits of the field. For example, 12579 gives 3.
        return (byte) (ItemData.items[sn][3] >> 12);
    }

    public static short getColumn3Low(int sn) {
        // Masks the low 12 bits. For example, 12579 gives 291, since 12579 = 3*4096 + 291.
        return (short) (ItemData.items[sn][3] & 4095);
    }

    public static byte getColumn4High(int sn) {
        return (byte) (ItemData.items[sn][4] >> 12);
    }

    public static short getColumn4Low(int sn) {
        return (short) (ItemData.items[sn][4] & 4095);
    }

    public static byte getColumn5High(int sn) {
        return (byte) (ItemData.items[sn][5] >> 8);
    }

    public static byte getColumn5Low(int sn) {
        return (byte) (ItemData.items[sn][5] & 255);
    }

    public static short getColumn6(int sn) {
        return ItemData.items[sn][6];
    }

    public static byte getColumn8(int sn) {
        return (byte) ItemData.items[sn][8];
    }

    public static byte getColumn11(int sn) {
        return (byte) ItemData.items[sn][11];
    }

    /**
     * Adds the suffix's base stats on top of whatever the prefix roll put in slots 0..3, so it
     * must run after the roll. Slot 24 is overwritten, not added. For suffix 1 {50,0,0,100,5}:
     * slot 0 gains 50, slot 3 gains 100, and slot 24 becomes 5.
     */
    private static final void applySuffixProperty(Equipment equip) {
        short suffixId = equip.attributes[23];
        System.out.println(new StringBuffer().append("getSuffixProperty():suffixID=").append(suffixId).append(",name=").append(suffixNames[suffixId]).toString());
        // The loop bound length-1 stops before column 4, which is assigned separately below.
        for (int i = 0; i < suffixStats[suffixId].length - 1; i++) {
            equip.attributes[i] += suffixStats[suffixId][i];
        }
        equip.attributes[24] = suffixStats[suffixId][4];
    }

    /**
     * Output lists the name, then each non-zero slot as "label=value", then every attackEffects
     * row, including all-zero ones. The switch cases yield the per-row shape "[a,b,],cd=c,".
     * Strings are rebuilt on each append.
     */
    public final String toString() {
        String itemStr = new StringBuffer().append(this.name).append(":").toString();
        for (int i = 0; i < 26; i++) {
            if (this.attributes[i] != 0) {
                itemStr = new StringBuffer().append(itemStr).append("   ").append(attributeNames[i]).append("=").append(this.attributes[i]).toString();
            }
        }
        String text = new StringBuffer().append(itemStr).append("附加攻击属性：").toString();
        for (int i = 0; i < this.attackEffects.length; i++) {
            for (int j = 0; j < this.attackEffects[i].length; j++) {
                switch (j) {
                    case 0:
                        text = new StringBuffer().append(text).append("[").toString();
                        break;
                    case 2:
                        text = new StringBuffer().append(text).append("cd=").toString();
                        break;
                }
                text = new StringBuffer().append(text).append(Short.toString(this.attackEffects[i][j])).append(",").toString();
                switch (j) {
                    case 1:
                        text = new StringBuffer().append(text).append("],").toString();
                        break;
                }
            }
        }
        return text;
    }

    public final String getName() {
        return this.name;
    }

    public final short getBuyPrice() {
        return this.attributes[3];
    }

    public final short getType() {
        return this.attributes[21];
    }

    /**
     * Returns null for any shopID other than 1, 3, 5 or 7, after printing a message. Otherwise it
     * returns a new array in table order. Shop 1 yields 16 pieces, one per suffixStats row. The
     * other shops yield one piece per triple in shopItemIds[shopID].
     */
    public static final Equipment[] getShopEquipments(byte shopID) {
        if (shopID != 1 && shopID != 3 && shopID != 5 && shopID != 7) {
            System.out.println(new StringBuffer().append("getShopEquip():商店编号错误！需要装备店！shopID=").append(shopID).toString());
            return null;
        }
        Vector tList = new Vector();
        switch (shopID) {
            case 1:
                // one randomly rolled piece per suffix
                for (int i = 0; i < suffixStats.length; i++) {
                    short suffixId = (short) i;
                    Equipment equip = new Equipment();
                    equip.attributes[21] = equipSlots[suffixId];
                    // The prefix id is fixed at 0, whose prefixAttributes row is all empty. So the
                    // roll below sets no slot, tAtt stays empty, slot 4 stays 0, and the stats
                    // come from the suffix alone.
                    equip.attributes[22] = 0;
                    equip.attributes[23] = suffixId;
                    short prefixId = equip.attributes[22];
                    System.out.println(new StringBuffer().append("getPrefixProperty():prefixID=").append(prefixId).append(",name=").append(prefixNames[prefixId]).toString());
                    for (int j = 0; j <= 20; j++) {
                        if (prefixAttributes[prefixId][j].length == 2) {
                            // Rolls min + randomInt(max - min + 1). For prefix 1, slot 0 {50,100},
                            // that is 50 + randomInt(51).
                            equip.attributes[j] = (short) (prefixAttributes[prefixId][j][0] + VisualEffects.randomInt((prefixAttributes[prefixId][j][1] - prefixAttributes[prefixId][j][0]) + 1));
                        }
                    }
                    Vector tAtt = new Vector();
                    // Only slots 5..20 count as extras. Slots 0..4 are never removed by the
                    // trimming below.
                    for (int j = 5; j <= 20; j++) {
                        if (equip.attributes[j] != 0) {
                            tAtt.addElement(String.valueOf(j));
                        }
                    }
                    // drop random extra attributes until only the allowed number remains
                    int excessNum = tAtt.size() - equip.attributes[4];
                    while (excessNum >= 1) {
                        int del = VisualEffects.randomInt(tAtt.size());
                        equip.attributes[Integer.parseInt((String) tAtt.elementAt(del))] = 0;
                        tAtt.removeElementAt(del);
                        excessNum--;
                    }
                    int attLevel = equip.attributes[4];
                    // The price bonus is 100 per allowed extra, capped at 300. So 2 gives 200, and
                    // 4 or more gives 300.
                    int priceSum = attLevel * 100;
                    if (priceSum > 300) {
                        priceSum = 300;
                    }
                    equip.attributes[3] += priceSum;
                    // An attack row is filled only when its slot rolled positive. Otherwise the
                    // row stays at zero.
                    if (equip.attributes[17] > 0) {
                        System.arraycopy(attackEffectDefaults[0], 0, equip.attackEffects[0], 0, attackEffectDefaults[0].length);
                        // After the copy, column 0 becomes low + randomInt(high - low + 1). For
                        // row 1 {150,650,0} that is 150 + randomInt(501). Column 1 keeps the upper
                        // bound.
                        equip.attackEffects[0][0] += VisualEffects.randomInt((equip.attackEffects[0][1] - equip.attackEffects[0][0]) + 1);
                    }
                    if (equip.attributes[18] > 0) {
                        System.arraycopy(attackEffectDefaults[1], 0, equip.attackEffects[1], 0, attackEffectDefaults[1].length);
                        equip.attackEffects[1][0] += VisualEffects.randomInt((equip.attackEffects[1][1] - equip.attackEffects[1][0]) + 1);
                    }
                    if (equip.attributes[19] > 0) {
                        System.arraycopy(attackEffectDefaults[2], 0, equip.attackEffects[2], 0, attackEffectDefaults[2].length);
                        equip.attackEffects[2][0] += VisualEffects.randomInt((equip.attackEffects[2][1] - equip.attackEffects[2][0]) + 1);
                    }
                    if (equip.attributes[20] > 0) {
                        System.arraycopy(attackEffectDefaults[3], 0, equip.attackEffects[3], 0, attackEffectDefaults[3].length);
                        // Row 3 has low and high both 0, so randomInt(1) is added to 0.
                        equip.attackEffects[3][0] += VisualEffects.randomInt((equip.attackEffects[3][1] - equip.attackEffects[3][0]) + 1);
                    }
                    // Runs after the price bonus, so slot 3 ends as bonus plus the suffix's column
                    // 3.
                    applySuffixProperty(equip);
                    // The name is the prefix label plus the suffix label. For prefix 0 that is the
                    // empty first entry of prefixNames.
                    equip.name = prefixNames[equip.attributes[22]] + suffixNames[equip.attributes[23]];
                    tList.addElement(equip);
                }
                break;
            case 3:
            case 5:
            case 7:
                // Only the first byte of each triple is read here. For example, shop 3's first
                // triple {0,100,50} builds item 0.
                for (int i = 0; i < shopItemIds[shopID].length / 3; i++) {
                    Equipment equip = new Equipment();
                    byte num = shopItemIds[shopID][i * 3];
                    equip.name = shopItemNames[num];
                    short[] info = shopItemInfo[num];
                    equip.attributes[22] = info[0];
                    equip.attributes[23] = info[1];
                    // The slot type is derived from the suffix id, not stored in shopItemInfo.
                    equip.attributes[21] = equipSlots[equip.attributes[23]];
                    // The price and slot 24 come straight from shopItemInfo. These items never
                    // call applySuffixProperty, so suffix base stats are not added.
                    equip.attributes[3] = info[2];
                    equip.attributes[24] = info[3];
                    short[][] ranges = itemAttributeRanges[num];
                    // a third row, if present, holds the extra attack attributes in groups of four
                    int rangeRowCount = ranges.length;
                    // Every range entry has three rows, so only rows 0 and 1 are rolled as
                    // triples. Row 2 has groups of four and must not be read with a stride of 3.
                    if (ranges.length == 3) {
                        rangeRowCount = 2;
                    }
                    for (int row = 0; row < rangeRowCount; row++) {
                        short[] range = ranges[row];
                        for (int m = 0; m < range.length; m += 3) {
                            // Each triple sets its slot to min + randomInt(max - min + 1). For
                            // item 0, {0,70,70} gives 70 + randomInt(1) in slot 0.
                            equip.attributes[range[m]] = (short) (range[m + 1] + VisualEffects.randomInt((range[m + 2] - range[m + 1]) + 1));
                        }
                    }
                    if (ranges.length == 3) {
                        short[] attackRow = ranges[2];
                        for (int group = 0; group < attackRow.length; group += 4) {
                            // Slot numbers 17..20 map to attackEffects rows 0..3, so a slot
                            // outside that range would index out of bounds.
                            int k = attackRow[group] - 17;
                            equip.attributes[attackRow[group]] = attackRow[group + 1];
                            // Columns 0 and 1 get the same fixed value, so there is no random
                            // spread. For item 2, the group {18,200,150,0} sets slot 18 to 200,
                            // row 1 to 150 and 150, and cooldown 0.
                            equip.attackEffects[k][1] = equip.attackEffects[k][0] = attackRow[group + 2];
                            equip.attackEffects[k][2] = attackRow[group + 3];
                        }
                    }
                    tList.addElement(equip);
                }
                break;
        }
        // Copies the Vector into a typed array. An empty Vector yields a zero-length array.
        Equipment[] list = new Equipment[tList.size()];
        for (int i = 0; i < tList.size(); i++) {
            list[i] = (Equipment) tList.elementAt(i);
        }
        return list;
    }

    /**
     * Accepts only shops 0, 2, 4 and 6; any other ID prints a message and returns null. The row is
     * returned as a fresh copy in triples, so callers can modify it without changing shopItemIds.
     */
    public static final byte[] getShopItemIds(byte shopID) {
        if (shopID != 0 && shopID != 2 && shopID != 4 && shopID != 6) {
            System.out.println(new StringBuffer().append("getShopEquip():商店编号错误！需要药品店！shopID=").append(shopID).toString());
            return null;
        }
        byte[] list = new byte[shopItemIds[shopID].length];
        System.arraycopy(shopItemIds[shopID], 0, list, 0, list.length);
        return list;
    }
}

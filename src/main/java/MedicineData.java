// the medicinal herbs monsters drop in battle (drop type 4)
public final class MedicineData {

    public static String[][] medicineNames = {
        {"人参"}, {"灵芝"}, {"天山雪莲"}
    };

    // by herb id: [0] id, [1]-[7] unused, [8] count owned
    public static short[][] medicineStock = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0},
        {1, 0, 0, 0, 0, 0, 0, 0, 0},
        {2, 0, 0, 0, 0, 0, 0, 0, 0}
    };
}

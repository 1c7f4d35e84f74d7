/*
 * Exercises the ArrayUtils helpers under Robolectric on small arrays whose expected results can be
 * worked out by hand. The logging test reads the printed tables back through ShadowLog under the
 * MatrixLogger tag, dropping separator lines, so only header and data rows are compared. The log
 * buffer is the only state shared between calls, and logLines clears it after every read.
 */
package com.valdavel.instalate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArrayUtilsTest {

    @Test
    public void buildsArrays() {
        String[] abc = {"a", "b", "c"};
        // Copies elements of the second array from its index 1 ("y", "z") into abc at position 1.
        // The next call, with no offset, inserts the whole array.
        assertArrayEquals(new String[]{"a", "y", "z", "b", "c"},
                ArrayUtils.insert(abc, 1, new String[]{"x", "y", "z"}, 1));
        assertArrayEquals(new String[]{"a", "x", "y", "b", "c"},
                ArrayUtils.insert(abc, 1, new String[]{"x", "y"}));
        assertArrayEquals(new String[]{"a", "b", "c", "d"}, ArrayUtils.append(abc, "d"));
        assertArrayEquals(new String[]{"z", "a", "b", "c"}, ArrayUtils.prepend(abc, "z"));
        // insert, append and prepend all return new arrays; abc is still the original three
        // elements.
        assertArrayEquals(new String[]{"a", "b", "c"}, abc);

        String[][] rows = {{"1", "2"}, {"3", "4"}};
        String[] newRow = {"x", "y"};
        // Inserting a row into a matrix gives a new matrix whose rows are copies: neither the old
        // rows nor newRow are shared.
        String[][] mat = ArrayUtils.insert(rows, 1, newRow);
        assertArrayEquals(new String[][]{{"1", "2"}, {"x", "y"}, {"3", "4"}}, mat);
        assertNotSame(rows[0], mat[0]);
        assertNotSame(newRow, mat[1]);

        // Pairs the two arrays by index and formats each pair, so "%s%d" with "a" and 1 gives
        // "a1".
        assertArrayEquals(new String[]{"a1", "b2"},
                ArrayUtils.format("%s%d", new String[]{"a", "b"}, new Integer[]{1, 2}));
        // The end is exclusive: 0, 2, 4, and 6 would exceed 5.
        assertArrayEquals(new Integer[]{0, 2, 4}, ArrayUtils.arange(0, 5, 2));
        // The second argument replaces null elements, while the 2-D overload below writes them as
        // "null".
        assertArrayEquals(new String[]{"1", "-"}, ArrayUtils.toString(new Integer[]{1, null}, "-"));
        assertArrayEquals(new String[][]{{"null", "x"}},
                ArrayUtils.toString(new Object[][]{{null, "x"}}));
        assertArrayEquals(new Integer[]{7, -3}, ArrayUtils.parseInt(new String[]{"7", "-3"}));

        // Each toBool overload maps null to false. Strings are false when empty, and numbers are
        // false when zero, including -0.0. Boolean keeps its value. Any other non-null object is
        // true.
        assertArrayEquals(new Boolean[]{false, false, true},
                ArrayUtils.toBool(new String[]{null, "", "a"}));
        assertArrayEquals(new Boolean[]{false, false, true},
                ArrayUtils.toBool(new Integer[]{null, 0, 5}));
        assertArrayEquals(new Boolean[]{false, false, true},
                ArrayUtils.toBool(new Double[]{-0d, 0d, 0.5}));
        assertArrayEquals(new Boolean[]{false, true, false},
                ArrayUtils.toBool(new Boolean[]{null, true, false}));
        assertArrayEquals(new Boolean[]{false, true},
                ArrayUtils.toBool(new Object[]{null, new Object()}));
    }

    /**
     * Collects only the table lines. Each line containing "--------" is a separator and is
     * skipped.
     */
    private static List<String> logLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MatrixLogger")) {
            if (!item.msg.contains("--------")) {
                lines.add(item.msg);
            }
        }
        // Clears the log so that the next call sees only what was logged after this one.
        ShadowLog.clear();
        return lines;
    }

    @Test
    public void logsMatrices() {
        Object[][] mat = {{1, null, 3}, {4, 5, 6}};
        ShadowLog.clear();
        // Cells are padded to four characters and a null prints as " n*". The header row numbers
        // the columns, and each data row starts with its row number.
        ArrayUtils.logMatrix(mat);
        List<String> table = Arrays.asList(
                "    | 0. | 1. | 2. |",
                " 0. |1   | n* |3   |",
                " 1. |4   |5   |6   |");
        assertEquals(table, logLines());

        // Column labels add one extra line above the numbered header. A null row-label array adds
        // no label column.
        ArrayUtils.logMatrix(mat, null, new String[]{"a", "b", "c"});
        List<String> labelled = new ArrayList<>(table);
        labelled.add(0, "    |a   |b   |c   |");
        assertEquals(labelled, logLines());

        // With width 4, "longlabel" is cut to "long" and "row" is padded to "row ". The row labels
        // get a column of their own in front of the row numbers.
        ArrayUtils.logMatrix(mat, new String[]{"row", "longlabel"}, new String[]{"a", "b", "c"}, 4);
        assertEquals(Arrays.asList(
                "    |    |a   |b   |c   |",
                "    |    | 0. | 1. | 2. |",
                "row | 0. |1   | n* |3   |",
                "long| 1. |4   |5   |6   |"), logLines());

        ArrayUtils.logMatrices(new Object[][][]{mat, mat}, new String[]{"r", "s"}, null);
        // Only the count is checked: two logged 2 x 3 matrices give six non-separator lines in
        // total.
        assertEquals(6, logLines().size());
    }

    @Test
    public void slices3dArrays() {
        // arr[i][j][k] = "ijk", shape 2 x 3 x 4
        String[][][] arr = new String[2][3][4];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 4; k++)
                    arr[i][j][k] = "" + i + j + k;

        // The dimension argument picks the free axis, and the other two numbers fix the remaining
        // axes in order. Axis 2 free with (1, 2) reads arr[1][2][0..3], while axis 0 free with (2,
        // 1) reads arr[0..1][2][1].
        assertArrayEquals(new String[]{"120", "121", "122", "123"},
                ArrayUtils.get1dArrayFrom3d(String.class, arr, 2, 1, 2));
        assertArrayEquals(new String[]{"103", "113", "123"},
                ArrayUtils.get1dArrayFrom3d(String.class, arr, 1, 1, 3));
        assertArrayEquals(new String[]{"021", "121"},
                ArrayUtils.get1dArrayFrom3d(String.class, arr, 0, 2, 1));

        // Here the first two numbers are the free axes and the third is the fixed index. Axes 0
        // and 1 free with axis 2 = 3 give rows arr[i][0..2][3].
        assertArrayEquals(new String[][]{{"003", "013", "023"}, {"103", "113", "123"}},
                ArrayUtils.get2dArrayFrom3d(String[].class, arr, 0, 1, 3));
        assertArrayEquals(new String[][]{{"010", "011", "012", "013"}, {"110", "111", "112", "113"}},
                ArrayUtils.get2dArrayFrom3d(String[].class, arr, 0, 2, 1));
        // Fixing axis 0 at 1 gives back arr[1]'s contents, but in newly built rows.
        String[][] plane = ArrayUtils.get2dArrayFrom3d(String[].class, arr, 1, 2, 1);
        assertArrayEquals(arr[1], plane);
        assertNotSame(arr[1][0], plane[0]);
    }

    @Test
    public void filters() {
        Object[] ref = {1, null, 3, null};
        // Drops every element whose reference value at the same index equals the given value. Here
        // the nulls at 1 and 3 remove "b" and "d", and the list overload returns a list.
        assertEquals(Arrays.asList("a", "c"),
                ArrayUtils.removeIfValueInReference(Arrays.asList("a", "b", "c", "d"), ref, null));
        // With Boolean.TRUE as the value, the true positions 0 and 2 are dropped, leaving "b" and
        // "d".
        assertArrayEquals(new String[]{"b", "d"},
                ArrayUtils.removeIfValueInReference(new String[]{"a", "b", "c", "d"},
                        new Boolean[]{true, false, true, false}, Boolean.TRUE));
        assertArrayEquals(new Integer[]{10, 30},
                ArrayUtils.removeIfValueInReference(new Integer[]{10, 20, 30, 40}, ref, null));
        assertArrayEquals(new String[]{"a", "c"},
                ArrayUtils.removeNulls(new String[]{null, "a", null, "c"}));
    }

    @Test
    public void writesMatrices() {
        Object[][] mat = new Object[2][3];
        ArrayUtils.fill(mat, 0);
        // Writes the array along row 0 from column 1, so "a" and "b" fit and "c", which falls past
        // the last column, is dropped. The next call, with axis 1, writes down column 0 from row 0
        // and drops "z".
        ArrayUtils.setFromArray(mat, new Object[]{"a", "b", "c"}, 1, 0, 0);
        ArrayUtils.setFromArray(mat, new Object[]{"x", "y", "z"}, 0, 0, 1);
        assertArrayEquals(new Object[][]{{"x", "a", "b"}, {"y", 0, 0}}, mat);
        // A start column of 5 lies outside the three columns, so nothing is written and row 1 is
        // unchanged.
        ArrayUtils.setFromArray(mat, new Object[]{"q"}, 5, 1, 0);
        assertArrayEquals(new Object[]{"y", 0, 0}, mat[1]);

        // columns startI..endI of rows startJ..endJ
        Object[][] area = new Object[3][4];
        ArrayUtils.fill(area, 0);
        // Both ranges are inclusive: columns 1 to 3 and rows 1 to 2 become 9, and row 0 and column
        // 0 keep 0.
        ArrayUtils.setArea(area, 1, 1, 3, 2, 9);
        assertArrayEquals(new Object[][]{{0, 0, 0, 0}, {0, 9, 9, 9}, {0, 9, 9, 9}}, area);

        Object[][] diag = new Object[2][3];
        // On a 2 x 3 matrix only [0][0] and [1][1] lie on the diagonal. Cells that are not on the
        // diagonal stay null.
        ArrayUtils.setMainDiagonal(diag, 1);
        assertArrayEquals(new Object[][]{{1, null, null}, {null, 1, null}}, diag);

        String[][] out = new String[2][3];
        // Each cell becomes format(row value, column value). A null column value leaves its whole
        // column null.
        ArrayUtils.permuteWith(out, new String[]{"a", null, "c"}, new String[]{"1", "2"}, "%s-%s");
        assertArrayEquals(new String[][]{{"1-a", null, "1-c"}, {"2-a", null, "2-c"}}, out);
    }

    @Test
    public void symmetricAndBooleanMatrices() {
        Object[][] m = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        Object[][] copy = ArrayUtils.cloneMat(m);
        // Copies the upper triangle onto the lower, so m[1][0] takes m[0][1] = 2. The opposite
        // constant copies the lower triangle upward.
        ArrayUtils.setSymmetric(m, ArrayUtils.TOPRIGHT_TO_BOTTOMLEFT);
        assertArrayEquals(new Object[][]{{1, 2, 3}, {2, 5, 6}, {3, 6, 9}}, m);
        ArrayUtils.setSymmetric(copy, ArrayUtils.BOTTOMLEFT_TO_TOPRIGHT);
        assertArrayEquals(new Object[][]{{1, 4, 7}, {4, 5, 8}, {7, 8, 9}}, copy);
        // A non-square matrix has no mirror cell for every entry and is rejected with an
        // ArithmeticException.
        assertThrows(ArithmeticException.class,
                () -> ArrayUtils.setSymmetric(new Object[2][3], ArrayUtils.TOPRIGHT_TO_BOTTOMLEFT));

        Boolean t = true, f = false;
        Boolean[][] or = {{f, t}, {f, f}};
        // cloneMat copies every row, so the in-place changes below leave orig untouched.
        Boolean[][] orig = ArrayUtils.cloneMat(or);
        assertNotSame(orig[0], or[0]);
        // Each off-diagonal pair becomes the OR of the two cells, so true from [0][1] spreads to
        // [1][0]. conjunctSymmetric uses AND, so t with f gives f, and the diagonal stays as it
        // was.
        ArrayUtils.disjunctSymmetric(or);
        assertArrayEquals(new Boolean[][]{{f, t}, {t, f}}, or);
        Boolean[][] and = {{t, t}, {f, t}};
        ArrayUtils.conjunctSymmetric(and);
        assertArrayEquals(new Boolean[][]{{t, f}, {f, t}}, and);

        Boolean[][] a = {{t, t, f}, {f, t, f}};
        // Only the overlap with the smaller matrix is ANDed. [0][2] lies outside it and keeps
        // false, while [0][1] becomes t AND f = f.
        ArrayUtils.andand(a, new Boolean[][]{{t, f}, {t, t}});
        assertArrayEquals(new Boolean[][]{{t, f, f}, {f, t, f}}, a);
        // A one-row operand ORs only into row 0, giving {t, f, t}, and row 1 is unchanged.
        ArrayUtils.oror(a, new Boolean[][]{{f, f, t}});
        assertArrayEquals(new Boolean[][]{{t, f, t}, {f, t, f}}, a);
    }

    @Test
    public void searchesAndSorts() {
        // Both null and equal-but-distinct strings are found, so the comparison is by equality,
        // not identity.
        assertTrue(ArrayUtils.contains(new String[]{"a", null}, null));
        assertFalse(ArrayUtils.contains(new String[]{"a"}, null));
        assertTrue(ArrayUtils.contains(new String[]{"a", "b"}, new String("b")));
        assertFalse(ArrayUtils.contains(new String[]{"a", "b"}, "c"));

        Boolean t = true, f = false;
        Boolean[] row = {f, t, f, t, f};
        // Returns the index of the first true, or of the last one with LAST, and null when there
        // is none.
        assertEquals(Integer.valueOf(1), ArrayUtils.find(row));
        assertEquals(Integer.valueOf(3), ArrayUtils.find(row, ArrayUtils.LAST));
        assertNull(ArrayUtils.find(new Boolean[]{f, f}));
        Boolean[][] mat = {{f, f, t}, {t, f, f}};
        // 2-D and 3-D searches scan in row-major order and return the full index. The first true
        // is at [0][2], and with LAST the last is at [1][0].
        assertArrayEquals(new Integer[]{0, 2}, ArrayUtils.find(mat));
        assertArrayEquals(new Integer[]{1, 0}, ArrayUtils.find(mat, ArrayUtils.LAST));
        assertNull(ArrayUtils.find(new Boolean[][]{{f}}, ArrayUtils.LAST));
        Boolean[][][] cube = {{{f, f}, {f, t}}, {{t, f}, {f, f}}, {{f, f}, {f, f}}};
        assertArrayEquals(new Integer[]{0, 1, 1}, ArrayUtils.find(cube));
        assertArrayEquals(new Integer[]{1, 0, 0}, ArrayUtils.find(cube, ArrayUtils.LAST));
        assertNull(ArrayUtils.find(new Boolean[][][]{{{f}}}));

        Integer[] vals = {30, 10, 20, 10};
        Integer[] asc = ArrayUtils.getIdxsOfSorted(vals);
        // Ties keep their original order in both directions: the two 10s at indexes 1 and 3 come
        // out as 1 then 3.
        assertArrayEquals(new Integer[]{1, 3, 2, 0}, asc);
        assertArrayEquals(new Integer[]{0, 2, 1, 3}, ArrayUtils.getIdxsOfSorted(vals, ArrayUtils.DESCEND));
        assertArrayEquals(new Integer[]{10, 10, 20, 30}, ArrayUtils.getByIdxs(vals, asc));
        // The result has the input's length, and positions beyond the two given indexes keep their
        // own value, so the third slot stays "c".
        assertArrayEquals(new String[]{"c", "b", "c"},
                ArrayUtils.getByIdxs(new String[]{"a", "b", "c"}, new Integer[]{2, 1}));
    }
}

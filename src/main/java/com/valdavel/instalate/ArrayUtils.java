/*
 * Array helpers for building, reshaping and slicing Object arrays of one to three dimensions,
 * converting them to strings or booleans, searching and sorting them by index, and logging 2D
 * matrices as aligned text tables. All methods are static and keep no state. The insert, toString
 * and format overloads feed logMatrix, which turns a matrix into a String grid, adds index and
 * label margins, then pads every cell to one width. Void methods change the array passed in, while
 * insert, toString, cloneMat and the removal helpers build new arrays. Flag constants select the
 * direction or order in setSymmetric, find and getIdxsOfSorted.
 */
package com.valdavel.instalate;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ArrayUtils {
    /**
     * Direction flags for setSymmetric: TOPRIGHT_TO_BOTTOMLEFT copies the upper triangle over the
     * lower, and any other value copies the lower over the upper.
     */
    public final static byte TOPRIGHT_TO_BOTTOMLEFT = 1;
    public final static byte BOTTOMLEFT_TO_TOPRIGHT = 2;
    /**
     * Search flags for the find overloads; a type that is neither returns null without scanning.
     */
    public final static int FIRST = 1;
    public final static int LAST = 2;
    /**
     * Order flags for getIdxsOfSorted, where only DESCEND changes the order and every other value
     * sorts ascending.
     */
    public final static int ASCEND = 4;
    public final static int DESCEND = 8;

    /**
     * Fills out[r][c] with concat formatted as (row label, column label), so "%s_%s" with rows
     * {"a"} and cols {"x"} gives out[0][0] = "a_x". out must be at least rows.length by
     * cols.length, and a null label on either side leaves that cell untouched.
     */
    public static void permuteWith(String[][] out, String[] cols, String[] rows, String concat) {
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < cols.length; c++) {
                if (cols[c] != null && rows[r]!=null) {
                    out[r][c] = String.format(concat, rows[r], cols[c]);
                }
            }
        }
    }

    public static void logMatrix(Object[][] mat) {
        logMatrix(mat, null, null);
    }

    public static void logMatrix(Object[][] mat, String[] rows, String[] cols) {
        logMatrix(mat, rows, cols, 12);
    }

    /**
     * Builds a String grid and writes it to Log.d under the tag MatrixLogger, one log line per
     * row. The column count comes from mat[0], so mat needs at least one row. For a 2x3 matrix
     * with no labels the grid is a header {"", " 0.", " 1.", " 2."} followed by rows such as {"
     * 0.", cell, cell, cell}, and null cells print as " n* ".
     */
    public static void logMatrix(Object[][] mat, String[] rows, String[] cols, int maxColLen) {
        Integer[] rowIdxs = arange(0, mat.length, 1);
        Integer[] colIdxs = arange(0, mat[0].length, 1);

        String[] rowIdxStrs = format(" %d.", rowIdxs);
        String[] colIdxStrs = format(" %d.", colIdxs);
        String fillVal = " n* ";

        String[][] matStrs = toString(mat, fillVal);
        for (int i = 0; i < matStrs.length; i++) {
            matStrs[i] = insert(matStrs[i], 0, rowIdxStrs[i]);
        }

        String[] colIdxHeader = insert(colIdxStrs, 0, "");
        matStrs = insert(matStrs, 0, colIdxHeader);

        // The header row gets an extra blank so it stays aligned with the label column prepended
        // to each data row; matStrs[i+1] skips the header, so rows may have at most mat.length
        // entries.
        if (rows != null) {
            String[] rowStrs = toString(rows, fillVal);
            matStrs[0] = insert(matStrs[0], 0, "");

            for (int i = 0; i < rowStrs.length; i++) {
                matStrs[i+1] = insert(matStrs[i+1], 0, rowStrs[i]);
            }
        }

        if (cols != null) {
            String[] colStrs = toString(cols, fillVal);
            // One blank above the index column, and one above the row-label column when rows is
            // given.
            String[] colBuffer = rows != null ? new String[]{"", ""} : new String[]{""};
            // The column labels become a new top row, above the index header.
            matStrs = insert(matStrs, 0, insert(colStrs, 0, colBuffer));
        }

        // The width is the longest cell, capped at maxColLen and at least 1; with a 20-character
        // cell and the default of 12, the width is 12.
        int padLen = Math.min(maxColLen, Math.max(getMaxLen(matStrs), 1));
        // The doubled %% survives as a literal, so padLen 12 yields "%-12.12s": left-aligned,
        // padded to 12 and cut at 12 characters.
        String rowFormat = String.format(Locale.US, "%%-%1$d.%1$ds", padLen);

        String prefix = "\n--------\n";
        Log.d("MatrixLogger", prefix);
        for (String[] row: matStrs) {
            StringBuilder line = new StringBuilder();
            for (String cell : row) {
                line.append(String.format(rowFormat, cell)).append("|");
            }
            Log.d("MatrixLogger", line.toString());
        }
        Log.d("MatrixLogger", prefix);
    }

    public static void logMatrices(Object[][][] mat) {
        logMatrices(mat, null, null);
    }

    /**
     * Logs each 2D slice along the first axis as its own table, with the same labels and the
     * default width of 12.
     */
    public static void logMatrices(Object[][][] mat, String[] rows, String[] cols) {
        for (Object[][] m: mat) {
            logMatrix(m, rows, cols);
        }
    }

    public static void logMatrices(Object[][][] mat, String[] rows, String[] cols, int maxColLen) {
        for (Object[][] m : mat) {
            logMatrix(m, rows, cols, maxColLen);
        }
    }

    /**
     * Returns a new outer array with newStrs placed before strArr[idx]. Every row, inserted or
     * kept, is cloned, so the result shares no row arrays with either input. idx must be within
     * 0..strArr.length; inserting one row at 0 into a 2-row array moves the old rows to 1 and 2.
     */
    public static String[][] insert(String[][] strArr, int idx, String[][] newStrs) {
        String[][] s = new String[strArr.length + newStrs.length][];
        for (int i=0; i<idx; i++) {
            s[i] = strArr[i].clone();
        }
        for (int i=0; i<newStrs.length; i++) {
            s[idx + i] = newStrs[i].clone();
        }

        for (int i=idx; i<strArr.length; i++) {
            s[newStrs.length + i] = strArr[i].clone();
        }
        return s;
    }

    public static String[][] insert(String[][] strArr, int idx, String[] newStrs) {
        return insert(strArr, idx, new String[][]{newStrs});
    }

    public static String[] insert(String[] strArr, int idx, String[] newStrs, int start, int stop) {
        // stop is used as a count, not an end index: the result grows by stop elements and stop
        // elements are copied starting at newStrs[start].
        String[] s = new String[strArr.length + stop];
        // The three copies lay out the prefix strArr[0..idx), then the inserted block, then the
        // rest of strArr shifted right by stop.
        System.arraycopy(strArr, 0, s, 0, idx);
        System.arraycopy(newStrs, start, s, idx, stop);
        System.arraycopy(strArr, idx, s, idx + stop, strArr.length - idx);
        return s;
    }

    /**
     * Inserts newStrs from index start through its end.
     */
    public static String[] insert(String[] strArr, int idx, String[] newStrs, int start) {
        return insert(strArr, idx, newStrs, start, newStrs.length - start);
    }

    public static String[] insert(String[] strArr, int idx, String[] newStrs) {
        return insert(strArr, idx, newStrs, 0, newStrs.length);
    }

    public static String[] insert(String[] strArr, int idx, String newStr) {
        return insert(strArr, idx, new String[]{newStr}, 0, 1);
    }

    /**
     * Returns a new array one element longer and leaves the input unchanged.
     */
    public static String[] append(String[] array, String str) {
        return insert(array, array.length, str);
    }

    public static String[] prepend(String[] array, String str) {
        return insert(array, 0, str);
    }

    /**
     * Zips the arrays by index: out[i] is format applied to arrs[0][i], arrs[1][i] and so on. The
     * length comes from arrs[0], so the other arrays must be at least as long. For example,
     * format("%s=%s", {"a","b"}, {1,2}) gives {"a=1","b=2"}.
     */
    public static String[] format(String format, Object[]... arrs) {
        int arrSize = arrs.length;
        int size = arrs[0].length;
        String[] out = new String[size];

        for (int i = 0; i < size; i++) {
            Object[] temp = new Object[arrSize];
            for (int j = 0; j < arrSize; j++) {
                temp[j] = arrs[j][i];
            }
            out[i] = String.format(format, temp);
        }
        return out;
    }

    public static Integer[] arange(Integer from, Integer to, Integer by) {
        // The length is ceil((to - from) / by), so arange(0, 5, 2) allocates 3 slots and fills {0,
        // 2, 4}; expects by > 0 and to >= from.
        Integer[] out = new Integer[(int)Math.ceil((double)(to-from)/by)];
        for (int i=from, j=0; i<to; i += by, j++) {
            out[j] = i;
        }
        return out;
    }

    /**
     * length() is called on each element, so elements must be non-null; an empty array gives 0.
     */
    public static int getMaxLen(String[] strs) {
        int max = 0;
        for (String s: strs) {
            max = Math.max(s.length(), max);
        }
        return max;
    }

    public static int getMaxLen(String[][] strs) {
        int max = 0;
        for (String[] ss : strs) {
            max = Math.max(getMaxLen(ss), max);
        }
        return max;
    }

    /**
     * Maps each element through String.valueOf and replaces null elements with fillNulls, keeping
     * the same length.
     */
    public static String[] toString(Object[] vals, String fillNulls) {
        String[] out = new String[vals.length];
        for (int i=0; i<vals.length; i++) {
            if (vals[i] == null) {
                out[i] = fillNulls;
            } else {
                out[i] = String.valueOf(vals[i]);
            }
        }
        return out;
    }

    public static String[] toString(Object[] vals) {
        return toString(vals, "null");
    }

    public static String[][] toString(Object[][] vals, String fillNulls) {
        String[][] out = new String[vals.length][];
        for (int i=0; i<vals.length; i++) {
            out[i] = toString(vals[i], fillNulls);
        }
        return out;
    }

    public static String[][] toString(Object[][] vals) {
        return toString(vals, "null");
    }

    /**
     * Throws NumberFormatException for any entry that is not a base-10 int, and returns no partial
     * result.
     */
    public static Integer[] parseInt(String[] vals) {
        Integer[] out = new Integer[vals.length];
        for (int i=0; i<vals.length; i++) {
            out[i] = Integer.parseInt(vals[i]);
        }
        return out;
    }

    /**
     * The branch is picked from the array's runtime type, not from the element types, so an
     * Object[] holding Integers falls to the last branch and is only tested for non-null. Null
     * elements give false in every branch; text is true when non-empty, and numbers and chars are
     * true when non-zero.
     */
    public static Boolean[] toBool(Object[] vals) {
        Boolean[] bins = new Boolean[vals.length];
        if (vals instanceof CharSequence[]) {
            CharSequence[] arr = (CharSequence[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i].length() != 0;
            }
        } else if (vals instanceof Boolean[]) {
            Boolean[] arr = (Boolean[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i];
            }
        } else if (vals instanceof Byte[]) {
            Byte[] arr = (Byte[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0;
            }
        } else if (vals instanceof Short[]) {
            Short[] arr = (Short[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0;
            }
        } else if (vals instanceof Integer[]) {
            Integer[] arr = (Integer[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0;
            }
        } else if (vals instanceof Long[]) {
            Long[] arr = (Long[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0;
            }
        } else if (vals instanceof Character[]) {
            Character[] arr = (Character[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0;
            }
        } else if (vals instanceof Float[]) {
            Float[] arr = (Float[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0f && arr[i] != -0f;
            }
        } else if (vals instanceof Double[]) {
            Double[] arr = (Double[])vals;
            for (int i=0; i<arr.length; i++) {
                bins[i] = arr[i] != null && arr[i] != 0d && arr[i] != -0d;
            }
        } else {
            for (int i=0; i<vals.length; i++) {
                bins[i] = vals[i] != null;
            }
        }
        return bins;
    }

    /**
     * Pulls one line out of a 3D array: axis1 names the axis that varies, and idx1 and idx2 fix
     * the other two axes in their order, e.g. axis1 1 gives out[i] = arr[idx1][i][idx2]. Axis 2
     * clones an existing row, and any value other than 1 or 2 varies axis 0. cls sets the runtime
     * element type, and lengths come from arr and arr[0], so the array should have a uniform
     * shape.
     */
    public static <T> T[] get1dArrayFrom3d(Class<T> cls, T[][][] arr, int axis1, int idx1, int idx2) {
        T[] out;
        switch (axis1) {
            case 2:
                out = arr[idx1][idx2].clone();
                break;
            case 1:
                out = (T[]) Array.newInstance(cls, arr[0].length);
                for (int i=0; i<out.length; i++) {
                    out[i] = arr[idx1][i][idx2];
                }
                break;
            default:
                out = (T[]) Array.newInstance(cls, arr.length);
                for (int i=0; i<out.length; i++) {
                    out[i] = arr[i][idx1][idx2];
                }
                break;
        }
        return out;
    }

    /**
     * Sum 1 keeps axes 0 and 1 with axis 2 fixed at idx, sum 2 keeps axes 0 and 2 with axis 1
     * fixed, and any other sum returns a row-by-row copy of arr[idx]. cls is the row type, such as
     * String[].class.
     */
    public static <T> T[][] get2dArrayFrom3d(Class<T[]> cls, T[][][] arr, int axis1, int axis2, int idx) {
        T[][] out;
        // the sum of the two kept axes identifies the axis that is fixed at idx
        switch (axis1+axis2) {
            case 1:
                out = (T[][]) Array.newInstance(cls, arr.length);
                for (int i=0; i<out.length; i++) {
                    // The copy only provides a row of the right runtime type and length
                    // arr[0].length; its contents are then overwritten.
                    out[i] = Arrays.copyOf(arr[0][0], arr[0].length);
                    for (int j=0; j<arr[0].length; j++) {
                        out[i][j] = arr[i][j][idx];
                    }
                }
                break;
            case 2:
                out = (T[][]) Array.newInstance(cls, arr.length);
                for (int i=0; i<out.length; i++) {
                    out[i] = arr[i][idx].clone();
                }
                break;
            default:
                out = cloneMat(arr[idx]);
        }
        return out;
    }

    /**
     * Returns a new LinkedList without the entries at each index where reference holds the same
     * object as rmIf, compared with == rather than equals; the input list is left unchanged.
     */
    public static <T> LinkedList<T> removeIfValueInReference(List<T> list, Object[] reference, Object rmIf) {
        LinkedList<T> newList = new LinkedList<T>(list);
        // Walking from the end keeps the remaining indexes valid, since each removal shifts only
        // later entries left. For example, list {a,b,c} with reference {x,null,null} and rmIf null
        // removes index 2, then index 1, leaving {a}.
        for (int i = reference.length-1; i >= 0; i--) {
            if (reference[i] == rmIf) {
                newList.remove(i);
            }
        }
        return newList;
    }

    public static String[] removeIfValueInReference(String[] ss, Object[] reference, Object rmIf) {
        Object[] out = removeIfValueInReferenceBase(ss, reference, rmIf);
        // copyOf with String[].class gives a real String[], where casting the Object[] result
        // would throw ClassCastException.
        return Arrays.copyOf(out, out.length, String[].class);
    }

    public static Integer[] removeIfValueInReference(Integer[] ints, Object[] reference, Object rmIf) {
        Object[] out = removeIfValueInReferenceBase(ints, reference, rmIf);
        return Arrays.copyOf(out, out.length, Integer[].class);
    }

    /**
     * Keeps arr[i], in order, for each i where reference[i] is not the same object as rmIf, then
     * trims the buffer to the kept count. For example, reference {p, null, q} with rmIf null keeps
     * arr[0] and arr[2]. The buffer is sized from reference, so arr must be at least as long.
     */
    public static Object[] removeIfValueInReferenceBase(Object[] arr, Object[] reference, Object rmIf) {
        int embedIdx = 0;
        Object[] out = new Object[reference.length];
        for (int i = 0; i < reference.length; i++) {
            if (reference[i] != rmIf) {
                out[embedIdx] = arr[i];
                embedIdx++;
            }
        }
        return Arrays.copyOf(out, embedIdx);
    }

    /**
     * Uses the array as its own reference, so entries are dropped exactly where they are null.
     */
    public static String[] removeNulls(String[] ss) {
        return removeIfValueInReference(ss, ss, null);
    }

    public static void setFromArray(Object[][] arr, Object[] vals, int axIndex, int idx, int axis) {
        setFromArray(arr, vals, axIndex, idx, axis, false);
    }

    /**
     * Axis 0 writes vals along row idx starting at column axIndex, and any other axis writes down
     * column axIndex starting at row idx. Writes stop at the edge, so a row of length 5 with
     * axIndex 3 and 4 values takes only 2.
     */
    private static void setFromArray(Object[][] arr, Object[] vals,
                                     int axIndex, int idx, int axis, boolean strict) {
        int numVals = vals.length;
        int replaceLen;
        if (axis == 0) {
            replaceLen = Math.min(arr[idx].length - axIndex, numVals);
            if (replaceLen >= 0) { // replaceLen may be negative
                System.arraycopy(vals, 0, arr[idx], axIndex, replaceLen);
            }
        } else {
            // When idx is past the last row, replaceLen is zero or negative and the loop writes
            // nothing.
            replaceLen = Math.min(arr.length - idx, numVals);
            for (int i=0; i<replaceLen; i++) {
                arr[idx+i][axIndex] = vals[i];
            }
        }
    }

    /**
     * Fills an inclusive rectangle: startJ..endJ choose the rows and startI..endI the columns in
     * each row, so setArea(arr, 1, 0, 2, 0, v) sets arr[0][1] and arr[0][2].
     */
    public static void setArea(Object[][] arr, int startI, int startJ, int endI, int endJ, Object val) {
        for (int idx=startJ; idx<=endJ; idx++) {
            Arrays.fill(arr[idx], startI, endI+1, val);
        }
    }

    public static void fill(Object[][] arr, Object fill) {
        for (Object[] row : arr) {
            Arrays.fill(row, fill);
        }
    }

    /**
     * Row i must have at least i+1 entries.
     */
    public static void setMainDiagonal(Object[][] arr, Object val) {
        for (int i=0; i<arr.length; i++) {
            arr[i][i] = val;
        }
    }

    /**
     * Requires as many rows as row 0 has columns, else it throws. The loops visit each pair below
     * the diagonal once (i > j) and copy one side onto the other, leaving the diagonal as it is.
     */
    public static void setSymmetric(Object[][] arr, byte subject) {
        int n = arr[0].length;
        int N = arr.length;
        if (n != N) {
            throw new ArithmeticException("Matrix is not rectangular");
        }

        for (int j=0; j<N-1; j++) {
            for (int i=j+1; i<n; i++) {
                if (subject == TOPRIGHT_TO_BOTTOMLEFT) {
                    arr[i][j] = arr[j][i];
                } else {
                    arr[j][i] = arr[i][j];
                }
            }
        }
    }

    /**
     * Makes each mirrored pair equal to the OR of its two original entries. The clone is needed
     * because setSymmetric works in place: arr ends with its upper triangle mirrored down and horz
     * with its lower triangle mirrored up, so at each off-diagonal cell one holds the upper value
     * and the other the lower. For example, arr[0][1] true and arr[1][0] false make both true.
     * Entries must be non-null.
     */
    public static void disjunctSymmetric(Boolean[][] arr) {
        Boolean[][] horz = cloneMat(arr);
        setSymmetric(arr, TOPRIGHT_TO_BOTTOMLEFT);
        setSymmetric(horz, BOTTOMLEFT_TO_TOPRIGHT);
        oror(arr, horz);
    }

    /**
     * Works like disjunctSymmetric but with AND, so a pair stays true only when both original
     * entries were true.
     */
    public static void conjunctSymmetric(Boolean[][] arr) {
        Boolean[][] horz = cloneMat(arr);
        setSymmetric(arr, TOPRIGHT_TO_BOTTOMLEFT);
        setSymmetric(horz, BOTTOMLEFT_TO_TOPRIGHT);
        andand(arr, horz);
    }

    /**
     * Copies the outer array and each row, so rows can be changed independently, while the element
     * objects are shared.
     */
    public static <T> T[][] cloneMat(T[][] mat) {
        T[][] out = mat.clone();
        for (int i=0; i<mat.length; i++) {
            out[i] = mat[i].clone();
        }
        return out;
    }

    /**
     * Combines the two matrices into matA in place over the overlap of their shapes, taking column
     * counts from row 0 of each; null entries throw when unboxed.
     */
    public static void andand(Boolean[][] matA, Boolean[][] matB) {
        int n = Math.min(matA[0].length, matB[0].length);
        int N = Math.min(matA.length, matB.length);
        for (int j=0; j<N; j++) {
            for (int i=0; i<n; i++) {
                matA[j][i] = matA[j][i] && matB[j][i];
            }
        }
    }

    public static void oror(Boolean[][] matA, Boolean[][] matB) {
        int n = Math.min(matA[0].length, matB[0].length);
        int N = Math.min(matA.length, matB.length);
        for (int j=0; j<N; j++) {
            for (int i=0; i<n; i++) {
                matA[j][i] = matA[j][i] || matB[j][i];
            }
        }
    }

    /**
     * A null val is matched by identity only, so equals is never called on null; otherwise a match
     * is identity or val.equals(t).
     */
    public static <T> boolean contains(T[] arr, T val) {
        if (val == null) {
            for (T t : arr) {
                if (t == null) {
                    return true;
                }
            }
        } else {
            for (T t : arr) {
                if (t == val || val.equals(t)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Integer find(Boolean[] arr) {
        return find(arr, FIRST);
    }
    /**
     * Returns the index of the first or last true entry, or null when none is true or type is
     * neither FIRST nor LAST; a null entry throws when unboxed.
     */
    public static Integer find(Boolean[] arr, int type) {
        if (type == FIRST) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i]) {
                    return i;
                }
            }
        } else if (type == LAST) {
            for (int i=arr.length-1; i>=0; i--) {
                if (arr[i]) {
                    return i;
                }
            }
        }
        return null;
    }

    public static Integer[] find(Boolean[][] arr2d) {
        return find(arr2d, FIRST);
    }
    /**
     * Scans rows, then columns, so FIRST returns the first true cell in row-major order and LAST
     * the final one, as {row, column}; rows may differ in length.
     */
    public static Integer[] find(Boolean[][] arr2d, int type) {
        if (type == FIRST) {
            for (int i = 0; i < arr2d.length; i++) {
                for (int j = 0; j < arr2d[i].length; j++) {
                    if (arr2d[i][j]) {
                        return new Integer[]{i, j};
                    }
                }
            }
        } else if (type == LAST) {
            for (int i = arr2d.length - 1; i >= 0; i--) {
                for (int j = arr2d[i].length - 1; j >= 0; j--) {
                    if (arr2d[i][j]) {
                        return new Integer[]{i, j};
                    }
                }
            }
        }
        return null;
    }

    public static Integer[] find(Boolean[][][] arr3d) {
        return find(arr3d, FIRST);
    }
    /**
     * Works like the 2D version with three indexes {i, j, k}, in the same row-major order and with
     * the same null rules.
     */
    public static Integer[] find(Boolean[][][] arr3d, int type) {
        if (type == FIRST) {
            for (int i = 0; i < arr3d.length; i++) {
                for (int j = 0; j < arr3d[i].length; j++) {
                    for (int k = 0; k < arr3d[i][j].length; k++) {
                        if (arr3d[i][j][k]) {
                            return new Integer[]{i, j, k};
                        }
                    }
                }
            }
        } else if (type == LAST) {
            for (int i = arr3d.length - 1; i >= 0; i--) {
                for (int j = arr3d[i].length - 1; j >= 0; j--) {
                    for (int k = arr3d[i][j].length - 1; k >= 0; k--) {
                        if (arr3d[i][j][k]) {
                            return new Integer[]{i, j, k};
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the indexes that would sort arr instead of sorting it, so {3, 1, 2} gives {1, 2, 0}
     * ascending and {0, 2, 1} descending. Arrays.sort on objects is stable, so equal values keep
     * their index order. Elements must be non-null.
     */
    public static <T extends Comparable<T>> Integer[] getIdxsOfSorted(final T[] arr, int order) {
        Integer[] idxs = arange(0, arr.length, 1);

        if (order == DESCEND) {
            Arrays.sort(idxs, new Comparator<Integer>() {
                @Override
                public int compare(Integer i1, Integer i2) {
                    return arr[i2].compareTo(arr[i1]);
                }
            });
        } else {
            Arrays.sort(idxs, new Comparator<Integer>() {
                @Override
                public int compare(Integer i1, Integer i2) {
                    return arr[i1].compareTo(arr[i2]);
                }
            });
        }
        return idxs;
    }

    public static <T extends Comparable<T>> Integer[] getIdxsOfSorted(final T[] arr) {
        return getIdxsOfSorted(arr, ASCEND);
    }

    /**
     * Builds a new array with out[i] = arr[idxs[i]]. The clone gives the right runtime type and
     * length, so when idxs is shorter than arr, the tail keeps arr's values at the same positions.
     */
    public static <T> T[] getByIdxs(T[] arr, Integer[] idxs) {
        T[] out = arr.clone();
        for (int i=0; i<idxs.length; i++) {
            out[i] = arr[idxs[i]];
        }
        return out;
    }
}

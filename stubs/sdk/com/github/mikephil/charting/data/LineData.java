// Stand-in for the charting library's (1.x) LineData: x labels and data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {
    private final ArrayList<String> xVals;
    private final ArrayList<LineDataSet> dataSets;

    /**
     * Unlike the library, this stub does not check that the data sets fit the x labels.
     */
    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public ArrayList<LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getYValCount() {
        int n = 0;
        for (LineDataSet set : dataSets) n += set.getYVals().size();
        return n;
    }
}

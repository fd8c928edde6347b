/*
 * Carries one selection event from the selectors to a SelectorChanged listener: which column,
 * which row position, and whether that row is now checked; the setters are package-private, so
 * only selector code in this package fills an event in.
 */
package com.oblalor.jianzhi.widget.popselector;

/**
 * 选中实体记录类
 *
 */
public class SelectState {
    private boolean isSelected; // 是否被选中

    private int selectedPosition;// 选中的位置

    private int column; // 选中第几列

    public boolean isSelected() {
        return isSelected;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getColumn() {
        return column;
    }

    void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    void setColumn(int column) {
        this.column = column;
    }
}

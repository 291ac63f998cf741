package com.pelmevex.zozo.view.emoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of emotions laid out in pages of rows x columns cells, with the icon that stands for
 * the group in the tool bar.
 */
public class EmotionSet {

    private String name;
    private int rows;
    private int columns;
    private String iconUri;
    private int itemPadding;
    private int verticalSpacing;
    private boolean showDelBtn;
    private List<Emotion> emotionList = new ArrayList<Emotion>();

    public EmotionSet(String name, int rows, int columns) {
        this.name = name;
        this.rows = rows;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public int getItemPadding() {
        return itemPadding;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public boolean isShowDelBtn() {
        return showDelBtn;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }

    public List<Emotion> getEmotionList() {
        return emotionList;
    }

    public void setEmotionList(Emotion[] emotions) {
        this.emotionList = new ArrayList<Emotion>(Arrays.asList(emotions));
    }

    /**
     * Splits the set into pages. When the set shows a delete key, the last cell of every page is
     * the delete key, so a page holds one emotion fewer.
     */
    public List<List<Emotion>> getPages() {
        List<List<Emotion>> pages = new ArrayList<List<Emotion>>();
        int perPage = rows * columns - (showDelBtn ? 1 : 0);
        for (int start = 0; start < emotionList.size(); start += perPage) {
            int end = Math.min(start + perPage, emotionList.size());
            List<Emotion> page = new ArrayList<Emotion>(emotionList.subList(start, end));
            if (showDelBtn) {
                while (page.size() < perPage) {
                    page.add(new Emotion("", 0, 0));
                }
                page.add(new Emotion("", android.R.drawable.ic_input_delete, 1));
            }
            pages.add(page);
        }
        return pages;
    }
}

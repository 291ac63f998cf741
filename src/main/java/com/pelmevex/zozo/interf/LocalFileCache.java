package com.pelmevex.zozo.interf;

/**
 * An object that keeps itself in a local JSON file (see BaseSetting).
 */
public interface LocalFileCache {

    boolean loadFromFile(String localFilePath);

    void saveToFile(String localFilePath);
}

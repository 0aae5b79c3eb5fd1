/*
 * Keeps one user's vocabulary list as a JSON string in memory and persists it to a per-user file.
 * The file name is the CacheUtils.getMD5Str hash of the client serial plus "_VOCABULARY_BANK".
 * getInstance reloads that file on every call, and getVocabularyBankData and setVocabularyBankData
 * convert between the string and a VocabularyData list with Gson. saveVocabularyBank writes the
 * string back. Changes made through setVocabularyBankData stay in memory until saveVocabularyBank
 * runs, while deleteVocabulary does both steps itself.
 */
package com.selmelia.renronex_android.vocabularybank;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.utils.CacheUtils;
import com.renronex.utils.FileUtils;
import com.renronex.utils.SDKLog;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.VocabularyData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VocabularyBankCache {
    private final String TAG = "VocabularyBankCache";
    public static final String VOCABULARY_BANK = "VOCABULARY_BANK";
    private Context context;
    /**
     * Serialized JSON of the list, or null when the file was empty or the list was set empty; null
     * means "no data" in every method below.
     */
    private String vocabularyBankData;
    private FileUtils fileUtils;
    private TutorSetting tutorSetting;
    private static volatile VocabularyBankCache instance = null;

    private VocabularyBankCache(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, but init runs on
     * every call. Each call therefore re-reads the current user's file and replaces any in-memory
     * data that was set but not yet saved.
     */
    public static VocabularyBankCache getInstance(Context context) {
        if (null == instance) {
            synchronized (VocabularyBankCache.class) {
                if (null == instance) {
                    instance = new VocabularyBankCache(context);
                }
            }
        }
        instance.init();
        return instance;
    }

    private void init() {
        tutorSetting = TutorSetting.getInstance(context);
        fileUtils = new FileUtils(context);
        // The file key depends on the current client serial, so after a user switch the same
        // instance reads and writes a different file.
        String vocabularyBank = fileUtils.readFromFile(CacheUtils.getMD5Str(tutorSetting.getUserInfo().getClientSn() + "_" + VOCABULARY_BANK));
        if (null == vocabularyBank || 0 == vocabularyBank.length())
            vocabularyBankData = null;
        else
            vocabularyBankData = vocabularyBank;
    }

    public ArrayList<VocabularyData> getVocabularyBankData() {
        ArrayList<VocabularyData> vocabularyBankDataList;
        if (null == vocabularyBankData)
            vocabularyBankDataList = null;
        else {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<VocabularyData>>() {}.getType();
                // Each call builds a fresh list, so callers may change it without touching the
                // cached string; malformed JSON is logged and yields null, the same as no data.
                vocabularyBankDataList = gson.fromJson(vocabularyBankData, type);
            } catch (Exception e) {
                SDKLog.e(TAG, "Get vocabulary bank parse error:" + e);
                vocabularyBankDataList = null;
            }
        }
        return vocabularyBankDataList;
    }

    public void setVocabularyBankData(ArrayList<VocabularyData> vocabularyBankDataList) {
        if (null == vocabularyBankDataList || vocabularyBankDataList.isEmpty()) {
            vocabularyBankData = null;
        } else {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<VocabularyData>>() {}.getType();
                // If serialization throws, the previous string is kept unchanged.
                vocabularyBankData = gson.toJson(vocabularyBankDataList, type);
            } catch (Exception e) {
                SDKLog.e(TAG, "Set vocabulary bank parse error:" + e);
            }
        }
    }

    public void saveVocabularyBank() {
        // A null string is written as an empty file, which init later reads back as null.
        if (null == vocabularyBankData)
            fileUtils.writeToFile(CacheUtils.getMD5Str(tutorSetting.getUserInfo().getClientSn() + "_" + VOCABULARY_BANK), "");
        else
            fileUtils.writeToFile(CacheUtils.getMD5Str(tutorSetting.getUserInfo().getClientSn() + "_" + VOCABULARY_BANK), vocabularyBankData);
    }

    public void deleteVocabulary(ArrayList<String> deleteList) {
        ArrayList<VocabularyData> vocabularyBankDataList = getVocabularyBankData();
        if (null == vocabularyBankDataList || vocabularyBankDataList.isEmpty()) {
            return;
        } else {
            // Per name, only the first matching entry is removed. Example: the list [a, b, a] with
            // deleteList [a] leaves [b, a]. Deleting every entry leaves an empty list, which
            // setVocabularyBankData turns into null and saveVocabularyBank then writes as an empty
            // file.
            for (String name : deleteList) {
                for (int i = 0; i < vocabularyBankDataList.size(); i ++) {
                    if (TextUtils.equals(name, vocabularyBankDataList.get(i).name)) {
                        vocabularyBankDataList.remove(i);
                        break;
                    }
                }
            }
            setVocabularyBankData(vocabularyBankDataList);
            saveVocabularyBank();
        }
    }
}

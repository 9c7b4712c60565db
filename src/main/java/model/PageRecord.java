package model;

/**
 * 跳转阅读页的记录，由 PageRecordUtil 以 JSON 形式保存和读取。
 */
public class PageRecord {
}

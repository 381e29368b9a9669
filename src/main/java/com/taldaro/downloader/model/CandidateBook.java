/*
 * Holds nine string fields that describe one book. It is built through the Lombok builder, which
 * passes every value to the constructor below, and the generated equals, hashCode and toString
 * cover all nine fields.
 */
package com.taldaro.downloader.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@EqualsAndHashCode
@ToString
public class CandidateBook {

    @Getter
    @Setter
    public String bid;
    @Getter
    @Setter
    public String title;
    @Getter
    @Setter
    public String contentType;
    @Getter
    @Setter
    public String author;
    @Getter
    @Setter
    public String downloadUrl;
    @Getter
    @Setter
    public String coverUrl;
    @Getter
    @Setter
    public String expiredDate;
    /**
     * These fields are public and have setters, so changing one after the object is put in a hash
     * set or map leaves it under its old hash.
     */
    @Getter
    @Setter
    public String classcode;
    @Getter
    @Setter
    public String saleType;

    /**
     * The Lombok builder calls this constructor with the values in field order, so the parameters
     * must stay in that order; swapping two String parameters would silently swap their values.
     */
    CandidateBook(String bid, String title, String contentType, String author, String downloadUrl, String coverUrl, String expiredDate, String classcode, String saleType) {
        this.bid = bid;
        this.title = title;
        this.contentType = contentType;
        this.author = author;
        this.downloadUrl = downloadUrl;
        this.coverUrl = coverUrl;
        this.expiredDate = expiredDate;
        this.classcode = classcode;
        this.saleType = saleType;
    }
}

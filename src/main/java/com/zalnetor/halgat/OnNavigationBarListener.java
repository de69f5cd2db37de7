/*
 * Callbacks through which a listener receives date texts, a status and comment, and from/to
 * chapter-verse ranges with a perfection value.
 */
package com.zalnetor.halgat;

public interface OnNavigationBarListener {

  void addHijirDate(String text);

  void addGregorianDate(String text);

  void updateStatusAndComment(String status,String comment);

  void updateStep2(String fromChapter, String fromVerse, String toChapter, String toVerse, String perfection);

    void updateStep3(String fromChapter, String fromVerse, String toChapter, String toVerse, String perfection);
}

package com.zalnetor.halgat;

public interface OnNavigationBarListener {

  void addHijirDate(String text);

  void addGregorianDate(String text);

  void updateStatusAndComment(String text1,String text2);

  void updateStep2(String salem, String teacherAbsence, String bus, String relationship, String addition);

    void updateStep3(String salem, String teacherAbsence, String bus, String relationship, String addition);
}

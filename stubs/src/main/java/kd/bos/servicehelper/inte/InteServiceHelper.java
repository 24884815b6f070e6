// Stand-in for the platform's internationalisation service: the user's date display pattern.
package kd.bos.servicehelper.inte;

public class InteServiceHelper {

    public static String getDateFormat(long userId) {
        return "yyyy-MM-dd";
    }
}

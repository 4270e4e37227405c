/*
 * Mutable holder for one release's details: a display name, an integer number, three change-log
 * texts of differing length and a double-check string. VersionProvider reads the number, the name
 * and the one-line and spotlight logs from it. The snake_case field names are the keys Gson uses
 * by default when it maps JSON onto these fields.
 */
package co.s12e.one.provider;

public class Version {
    private String change_log_detail;
    private String change_log_oneline;
    private String change_log_spotlight;
    private String double_check_before_downloading;
    private String name;
    /**
     * Compared against the build's own number in VersionProvider.isLastVersion; it stays 0 when
     * never set.
     */
    private int number;

    public String getChange_log_detail() {
        return change_log_detail;
    }

    public void setChange_log_detail(String change_log_detail) {
        this.change_log_detail = change_log_detail;
    }

    public String getChange_log_oneline() {
        return change_log_oneline;
    }

    public void setChange_log_oneline(String change_log_oneline) {
        this.change_log_oneline = change_log_oneline;
    }

    public String getChange_log_spotlight() {
        return change_log_spotlight;
    }

    public void setChange_log_spotlight(String change_log_spotlight) {
        this.change_log_spotlight = change_log_spotlight;
    }

    public String getDouble_check_before_downloading() {
        return double_check_before_downloading;
    }

    public void setDouble_check_before_downloading(String double_check_before_downloading) {
        this.double_check_before_downloading = double_check_before_downloading;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}

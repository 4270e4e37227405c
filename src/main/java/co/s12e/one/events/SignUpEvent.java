package co.s12e.one.events;

import java.util.Date;

/**
 * The older sign-up dialog's form, posted on the bus when it is sent: name 0 (the dialog is its
 * only sender) and the profile entered.
 */
public class SignUpEvent {
    public final String avatar;
    public final String avatarSource;
    public final String name;
    public final String password;
    public final String gender;
    public final Date birthday;
    public final String platform;
    public final String email;

    public SignUpEvent(String avatar, String avatarSource, String name, String password, String gender, Date birthday,
                       String platform, String email) {
        this.avatar = avatar;
        this.avatarSource = avatarSource;
        this.name = name;
        this.password = password;
        this.gender = gender;
        this.birthday = birthday;
        this.platform = platform;
        this.email = email;
    }

    public int getName() {
        return 0;
    }
}

package co.s12e.one.v2.features.Profile;

/**
 * The user asked to edit the own profile: the profile host shows MyProfileEditFragment. Posted on
 * the bus.
 */
public class EditProfileEvent {
}

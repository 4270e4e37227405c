package co.s12e.one.v2.features.MFS.LocationTargeting;

/** The user tapped the search field while the location tutorial's hint shows. */
public class TutorialStepEvent {
}

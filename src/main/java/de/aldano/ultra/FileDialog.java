package de.aldano.ultra;
// SKELETON - to be replaced
public class FileDialog extends android.app.Activity {}

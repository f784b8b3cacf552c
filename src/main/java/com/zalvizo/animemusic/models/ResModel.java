/*
 * Empty class with no fields or methods.
 */
package com.zalvizo.animemusic.models;

public class ResModel {

}

package com.belroria.roadleader.utils;

/**
 * Live FM helper of the FM panel; the panel holds one but calls nothing on it.
 */
public class FmLiveUtil {
}

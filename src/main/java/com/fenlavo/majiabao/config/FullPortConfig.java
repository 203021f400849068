/*
 * Empty subclass of BaseUIConfig that adds no fields or behavior.
 */
package com.fenlavo.majiabao.config;

public  class FullPortConfig extends BaseUIConfig {

}

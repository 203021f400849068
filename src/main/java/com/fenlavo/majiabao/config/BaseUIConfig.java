package com.fenlavo.majiabao.config;

/**
 * 自定义UI配置基类
 *
 */
public abstract class BaseUIConfig {

}

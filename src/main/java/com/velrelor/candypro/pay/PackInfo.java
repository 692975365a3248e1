package com.velrelor.candypro.pay;

/**
 *包信息
 */

public class PackInfo {
}

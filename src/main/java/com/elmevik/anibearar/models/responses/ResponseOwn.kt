/*
 * Holds an amount of money as a Long plus a list of item strings.
 */
package com.elmevik.anibearar.models.responses

import java.util.ArrayList

class ResponseOwn(val money: Long, val items: ArrayList<String>)

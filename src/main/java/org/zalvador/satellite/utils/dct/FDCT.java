/*
 * Computes a two-dimensional forward transform of an 8-by-8 block by running one eight-point
 * butterfly over every row and then over every column of the row results. The input is copied
 * first, so the caller's array is left unchanged and a new array is returned. Each of the 16
 * one-dimensional passes scales its eight outputs by 0.5.
 */
package org.zalvador.satellite.utils.dct;

public class FDCT implements DCT {

	/**
	 * 快速二维DCT变换,输入数据是8X8的数组
	 */
	public static double[][] fDctTransform(double[][] src) {
		double S0734;
		double S1625;
		double D0734;
		double D1625;
		double S07;
		double S16;
		double S25;
		double S34;
		double D07;
		double D16;
		double D25;
		double D34;
		double f0;
		double f1;
		double f2;
		double f3;
		double g0;
		double g1;
		double t;
		int i;
		int j;
		// src must be at least 8 by 8 or the copy throws ArrayIndexOutOfBoundsException; a larger
		// array has only its top-left 8 by 8 used.
		double[][] blk = new double[8][8];
		for (i = 0; i < 8; i++)
			for (j = 0; j < 8; j++)
				blk[i][j] = src[i][j];
		for (i = 0; i <= 7; i++) {
			S07 = blk[i][0] + blk[i][7];
			S16 = blk[i][1] + blk[i][6];
			S25 = blk[i][2] + blk[i][5];
			S34 = blk[i][3] + blk[i][4];
			S0734 = S07 + S34;
			S1625 = S16 + S25;
			D07 = blk[i][0] - blk[i][7];
			D16 = blk[i][1] - blk[i][6];
			D25 = blk[i][2] - blk[i][5];
			D34 = blk[i][3] - blk[i][4];
			D0734 = S07 - S34;
			D1625 = S16 - S25;
			// Every sum and difference for row i is read before any entry is written, which lets
			// the pass overwrite the row in place. Example: a row of eight 1s gives S0734 = S1625
			// = 4, so entry 0 becomes 0.5 * C4 * 8 ≈ 2.83, and the differences are all 0, so every
			// other entry is 0.
			f0 = C4 * (S0734 + S1625);
			blk[i][0] = 0.5 * f0;
			f1 = C1 * D07 + C3 * D16 + C5 * D25 + C7 * D34;
			blk[i][1] = 0.5 * f1;
			f2 = C2 * D0734 + C6 * D1625;
			blk[i][2] = 0.5 * f2;
			f3 = C3 * D07 - C7 * D16 - C1 * D25 - C5 * D34;
			blk[i][3] = 0.5 * f3;
			g0 = C4 * (S0734 - S1625);
			blk[i][4] = 0.5 * g0;
			g1 = C5 * D07 - C1 * D16 + C7 * D25 + C3 * D34;
			blk[i][5] = 0.5 * g1;
			t = C6 * D0734 - C2 * D1625;
			blk[i][6] = 0.5 * t;
			t = C7 * D07 - C5 * D16 + C3 * D25 - C1 * D34;
			blk[i][7] = 0.5 * t;
		}
		// Reads the row-pass output, so all rows must be finished first. Continuing the all-ones
		// example, each column starts as 2.83 then seven 0s, so [0][0] becomes 0.5 * C4 * 8 * 2.83
		// ≈ 8 and everything else stays 0.
		for (j = 0; j <= 7; j++) {
			S07 = blk[0][j] + blk[7][j];
			S16 = blk[1][j] + blk[6][j];
			S25 = blk[2][j] + blk[5][j];
			S34 = blk[3][j] + blk[4][j];
			S0734 = S07 + S34;
			S1625 = S16 + S25;
			D07 = blk[0][j] - blk[7][j];
			D16 = blk[1][j] - blk[6][j];
			D25 = blk[2][j] - blk[5][j];
			D34 = blk[3][j] - blk[4][j];
			D0734 = S07 - S34;
			D1625 = S16 - S25;
			f0 = C4 * (S0734 + S1625);
			blk[0][j] = 0.5 * f0;
			f1 = C1 * D07 + C3 * D16 + C5 * D25 + C7 * D34;
			blk[1][j] = 0.5 * f1;
			f2 = C2 * D0734 + C6 * D1625;
			blk[2][j] = 0.5 * f2;
			f3 = C3 * D07 - C7 * D16 - C1 * D25 - C5 * D34;
			blk[3][j] = 0.5 * f3;
			g0 = C4 * (S0734 - S1625);
			blk[4][j] = 0.5 * g0;
			g1 = C5 * D07 - C1 * D16 + C7 * D25 + C3 * D34;
			blk[5][j] = 0.5 * g1;
			t = C6 * D0734 - C2 * D1625;
			blk[6][j] = 0.5 * t;
			t = C7 * D07 - C5 * D16 + C3 * D25 - C1 * D34;
			blk[7][j] = 0.5 * t;
		}

		return blk;
	}
}

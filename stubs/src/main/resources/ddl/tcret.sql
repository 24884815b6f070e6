-- Property and behaviour tax declarations: tax lines of the combined declaration (fsbbid = declaration id as text).
CREATE TABLE t_tcret_ccxws_zb_hb (fid BIGINT PRIMARY KEY, fsbbid VARCHAR(20), ftaxtype VARCHAR(100), fybse DECIMAL(23, 10));
